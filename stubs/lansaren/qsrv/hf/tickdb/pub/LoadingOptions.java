// Stand-in for the tick database client (lansaren.qsrv): how a loader writes (channel settings are kept, not acted on).
package lansaren.qsrv.hf.tickdb.pub;

import lansaren.qsrv.hf.pub.ChannelPerformance;
import lansaren.qsrv.hf.pub.ChannelQualityOfService;

public class LoadingOptions {
    public ChannelPerformance channelPerformance;
    public ChannelQualityOfService channelQOS;
}
