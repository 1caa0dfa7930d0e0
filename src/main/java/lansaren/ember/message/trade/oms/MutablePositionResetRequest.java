/*
 * Mutable holder for a position reset request: a timestamp, a projection and a daily flag, set by
 * PositionResetRequestDecoder in wire order and printed by toString.
 */
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.annotation.Timestamp;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;

public class MutablePositionResetRequest implements PositionResetRequest {

    /**
     * The timestamp starts at Long.MIN_VALUE and daily at false. There is no reuse method, so an
     * instance that is filled again keeps its old values until each setter overwrites them.
     */
    private @Timestamp long timestamp = Long.MIN_VALUE;
    private CharSequence projection;
    private boolean daily;

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public CharSequence getProjection() { return projection; }
    public void setProjection(CharSequence projection) { this.projection = projection; }

    public boolean isDaily() { return daily; }
    public void setDaily(boolean daily) { this.daily = daily; }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("PositionResetRequest{");
        appendTimestamp(builder, "timestamp", timestamp);
        append(builder, "projection", projection);
        append(builder, "daily", daily);
        return builder.append('}').toString();
    }
}
