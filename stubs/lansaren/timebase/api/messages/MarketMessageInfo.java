// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a market data message.
package lansaren.timebase.api.messages;

import lansaren.qsrv.hf.pub.InstrumentType;

public interface MarketMessageInfo {
    CharSequence getSymbol();

    InstrumentType getInstrumentType();

    long getTimeStampMs();

    boolean hasOriginalTimestamp();

    long getOriginalTimestamp();
}
