// Stand-in for the tick database client (lansaren.qsrv): an instrument named by type and symbol.
package lansaren.qsrv.hf.pub;

public interface InstrumentIdentity {
    CharSequence getSymbol();

    InstrumentType getInstrumentType();
}
