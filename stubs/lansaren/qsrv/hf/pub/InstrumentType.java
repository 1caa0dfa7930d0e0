// Stand-in for the tick database client (lansaren.qsrv): the kind of instrument a message is about.
package lansaren.qsrv.hf.pub;

public enum InstrumentType {
    EQUITY, ETF, INDEX, FX, FUTURE, OPTION, BOND, CFD, EXCHANGE_TRADED_SYNTHETIC, CUSTOM, DATA_CONNECTOR
}
