// Stand-in for the tick database message classes (lansaren.timebase.api.messages): base class of the market data messages; originalTimestamp is the source's time.
package lansaren.timebase.api.messages;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.qsrv.hf.pub.InstrumentMessage;

public class MarketMessage extends InstrumentMessage implements MarketMessageInfo {
    @Timestamp
    private long originalTimestamp = Long.MIN_VALUE;

    @Override
    public boolean hasOriginalTimestamp() {
        return originalTimestamp != Long.MIN_VALUE;
    }

    @Override
    public long getOriginalTimestamp() {
        return originalTimestamp;
    }
}
