// Stand-in for the tick database client (lansaren.qsrv): a reusable instrument key with public fields.
package lansaren.qsrv.hf.pub;

public class InstrumentKey implements InstrumentIdentity {
    public CharSequence symbol;
    public InstrumentType instrumentType;

    @Override
    public CharSequence getSymbol() {
        return symbol;
    }

    @Override
    public InstrumentType getInstrumentType() {
        return instrumentType;
    }
}
