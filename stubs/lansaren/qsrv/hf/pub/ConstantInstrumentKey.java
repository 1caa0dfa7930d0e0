// Stand-in for the tick database client (lansaren.qsrv): an immutable instrument key.
package lansaren.qsrv.hf.pub;

public final class ConstantInstrumentKey implements InstrumentIdentity {
    private final InstrumentType instrumentType;
    private final String symbol;

    public ConstantInstrumentKey(InstrumentType instrumentType, CharSequence symbol) {
        this.instrumentType = instrumentType;
        this.symbol = symbol.toString();
    }

    @Override
    public CharSequence getSymbol() {
        return symbol;
    }

    @Override
    public InstrumentType getInstrumentType() {
        return instrumentType;
    }
}
