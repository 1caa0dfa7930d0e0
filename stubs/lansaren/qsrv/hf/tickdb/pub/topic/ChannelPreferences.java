// Stand-in for the tick database client (lansaren.qsrv): how a channel delivers messages: raw or decoded by a type loader.
package lansaren.qsrv.hf.tickdb.pub.topic;

import lansaren.qsrv.hf.pub.TypeLoader;

public class ChannelPreferences {
    public boolean raw;
    public TypeLoader typeLoader;

    public ChannelPreferences setRaw(boolean raw) {
        this.raw = raw;
        return this;
    }

    public ChannelPreferences setTypeLoader(TypeLoader typeLoader) {
        this.typeLoader = typeLoader;
        return this;
    }
}
