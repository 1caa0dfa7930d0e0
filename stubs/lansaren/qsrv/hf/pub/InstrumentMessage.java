// Stand-in for the tick database client (lansaren.qsrv): base of every stored message (symbol, instrument type, time).
package lansaren.qsrv.hf.pub;

import lansaren.qsrv.hf.pub.codec.Binder;

public class InstrumentMessage implements InstrumentIdentity {
    private CharSequence symbol;
    private InstrumentType instrumentType;
    private long timeStampMs = Long.MIN_VALUE;

    @Override
    public CharSequence getSymbol() {
        return symbol;
    }

    public void setSymbol(CharSequence symbol) {
        this.symbol = symbol;
    }

    @Override
    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    public void setInstrumentType(InstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    public long getTimeStampMs() {
        return timeStampMs;
    }

    public void setTimeStampMs(long timeStampMs) {
        this.timeStampMs = timeStampMs;
    }

    /** The message as a stream line. */
    @Override
    public String toString() {
        return Binder.toLine(this, Long.MIN_VALUE);
    }
}
