// Stand-in for the tick database client (lansaren.qsrv): how a topic consumer delivers messages: raw or decoded by a type loader (the channel performance is not acted on).
package lansaren.qsrv.hf.tickdb.pub.topic;

import lansaren.qsrv.hf.pub.ChannelPerformance;
import lansaren.qsrv.hf.pub.TypeLoader;

public class ConsumerPreferences {
    public boolean raw;
    public TypeLoader typeLoader;

    public ConsumerPreferences setRaw(boolean raw) {
        this.raw = raw;
        return this;
    }

    public ConsumerPreferences setTypeLoader(TypeLoader typeLoader) {
        this.typeLoader = typeLoader;
        return this;
    }

    public ConsumerPreferences setChannelPerformance(ChannelPerformance channelPerformance) {
        return this;
    }
}
