// Stand-in for the tick database client (lansaren.qsrv): how a cursor reads: raw or decoded, historical or live (channel settings are kept, not acted on).
package lansaren.qsrv.hf.tickdb.pub;

import lansaren.qsrv.hf.pub.ChannelPerformance;
import lansaren.qsrv.hf.pub.ChannelQualityOfService;
import lansaren.qsrv.hf.pub.TypeLoader;

public class SelectionOptions {
    public boolean raw;
    public boolean live;
    /** Live messages that arrive with a time before the cursor's start time are delivered too. */
    public boolean allowLateOutOfOrder;
    public boolean rebroadcast;
    public TypeLoader typeLoader;
    public ChannelQualityOfService channelQOS;
    public ChannelPerformance channelPerformance;

    public SelectionOptions(boolean raw, boolean live) {
        this.raw = raw;
        this.live = live;
    }
}
