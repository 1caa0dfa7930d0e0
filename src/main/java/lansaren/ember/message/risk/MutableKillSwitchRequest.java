/*
 * Settable kill switch request that KillSwitchRequestDecoder fills and reuses, and whose toString
 * lists the set fields in wire order.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;

public class MutableKillSwitchRequest implements KillSwitchRequest {

    /**
     * Long.MIN_VALUE marks an unset id or timestamp; toString leaves such fields out instead of
     * decoding them.
     */
    private @Alphanumeric long sourceId = Long.MIN_VALUE;
    private @Alphanumeric long destinationId = Long.MIN_VALUE;
    private @Timestamp long timestamp = Long.MIN_VALUE;
    private KillSwitchAction action;
    private CharSequence projectionPath;
    private CharSequence reason;
    /**
     * Defaults to false and, having no absent marker, always appears in toString.
     */
    private boolean cancelOrders;

    public long getSourceId() { return sourceId; }
    public void setSourceId(long sourceId) { this.sourceId = sourceId; }

    public long getDestinationId() { return destinationId; }
    public void setDestinationId(long destinationId) { this.destinationId = destinationId; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public KillSwitchAction getAction() { return action; }
    public void setAction(KillSwitchAction action) { this.action = action; }

    public CharSequence getProjectionPath() { return projectionPath; }
    public void setProjectionPath(CharSequence projectionPath) { this.projectionPath = projectionPath; }

    public CharSequence getReason() { return reason; }
    public void setReason(CharSequence reason) { this.reason = reason; }

    public boolean isCancelOrders() { return cancelOrders; }
    public void setCancelOrders(boolean cancelOrders) { this.cancelOrders = cancelOrders; }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("KillSwitchRequest{");
        // Ids print through AlphanumericCodec.decode and the timestamp as an Instant from epoch
        // milliseconds; a fresh object prints as KillSwitchRequest{cancelOrders=false}.
        appendAlphanumeric(builder, "sourceId", sourceId);
        appendAlphanumeric(builder, "destinationId", destinationId);
        appendTimestamp(builder, "timestamp", timestamp);
        append(builder, "action", action);
        append(builder, "projectionPath", projectionPath);
        append(builder, "reason", reason);
        append(builder, "cancelOrders", cancelOrders);
        return builder.append('}').toString();
    }
}
