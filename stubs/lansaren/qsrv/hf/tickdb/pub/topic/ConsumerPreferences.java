// Stand-in for the tick database client (lansaren.qsrv): how a topic consumer delivers messages (the channel performance is kept, not acted on).
package lansaren.qsrv.hf.tickdb.pub.topic;

import lansaren.qsrv.hf.pub.ChannelPerformance;

public class ConsumerPreferences extends ChannelPreferences {
    public ChannelPerformance channelPerformance;

    public ConsumerPreferences setChannelPerformance(ChannelPerformance channelPerformance) {
        this.channelPerformance = channelPerformance;
        return this;
    }
}
