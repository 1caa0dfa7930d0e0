/*
 * Holds a session status report for one source: the source id, a SessionStatus and a timestamp. It
 * stands apart from MutableTradeApiMessage, so it has no copyFrom, reuse or appendTo hook; its
 * empty values are Long.MIN_VALUE for the two longs and null for the status, which the hasX
 * methods test.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;

public class MutableSessionStatusEvent implements SessionStatusEvent {

    private @Alphanumeric long sourceId = Long.MIN_VALUE;
    private SessionStatus status;
    private @Timestamp long timestamp = Long.MIN_VALUE;

    public long getSourceId() { return sourceId; }
    public boolean hasSourceId() { return sourceId != Long.MIN_VALUE; }
    public void setSourceId(long sourceId) { this.sourceId = sourceId; }

    public SessionStatus getStatus() { return status; }
    public boolean hasStatus() { return status != null; }
    public void setStatus(SessionStatus status) { this.status = status; }

    public long getTimestamp() { return timestamp; }
    public boolean hasTimestamp() { return timestamp != Long.MIN_VALUE; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    @Override
    public String toString() {
        // The prefix is the fixed text SessionStatusEvent rather than the runtime class name, so a
        // subclass would print under the same label.
        final StringBuilder builder = new StringBuilder("SessionStatusEvent{");
        appendAlphanumeric(builder, "sourceId", sourceId);
        append(builder, "status", status);
        appendTimestamp(builder, "timestamp", timestamp);
        return builder.append('}').toString();
    }
}
