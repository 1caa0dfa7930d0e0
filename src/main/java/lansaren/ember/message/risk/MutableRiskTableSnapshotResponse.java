/*
 * Mutable holder for one reply to a risk table snapshot request: ids, a timestamp, the request id,
 * lists of conditions and limits, last and success flags, and an error text.
 * RiskTableSnapshotResponseDecoder fills every field on each read, in the order
 * RiskTableSnapshotResponseEncoder writes them. reuse returns every field to its starting value,
 * so one instance can carry several replies in turn.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.util.collections.generated.ObjectList;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;

public class MutableRiskTableSnapshotResponse implements RiskTableSnapshotResponse {

    /**
     * The three long fields start at Long.MIN_VALUE, the same value reuse puts back, so an unset
     * field reads the same after construction or after reuse.
     */
    private @Alphanumeric long sourceId = Long.MIN_VALUE;
    private @Alphanumeric long destinationId = Long.MIN_VALUE;
    private @Timestamp long timestamp = Long.MIN_VALUE;
    private CharSequence requestId;
    private ObjectList<RiskCondition> conditions;
    private ObjectList<RiskLimit> limits;
    private boolean last;
    private boolean success;
    private CharSequence errorMessage;

    public long getSourceId() { return sourceId; }
    public void setSourceId(long sourceId) { this.sourceId = sourceId; }

    public long getDestinationId() { return destinationId; }
    public void setDestinationId(long destinationId) { this.destinationId = destinationId; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public CharSequence getRequestId() { return requestId; }
    public void setRequestId(CharSequence requestId) { this.requestId = requestId; }

    public ObjectList<RiskCondition> getConditions() { return conditions; }
    /**
     * Absence is marked by null, not by an empty list: hasConditions is false only while
     * conditions is null, so an empty list still reports true.
     */
    public boolean hasConditions() { return conditions != null; }
    public void setConditions(ObjectList<RiskCondition> conditions) { this.conditions = conditions; }

    public ObjectList<RiskLimit> getLimits() { return limits; }
    public boolean hasLimits() { return limits != null; }
    public void setLimits(ObjectList<RiskLimit> limits) { this.limits = limits; }

    public boolean isLast() { return last; }
    public void setLast(boolean last) { this.last = last; }

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }

    public CharSequence getErrorMessage() { return errorMessage; }
    public void setErrorMessage(CharSequence errorMessage) { this.errorMessage = errorMessage; }

    /**
     * Puts back the field initializers' values: Long.MIN_VALUE for the ids and timestamp, null for
     * the texts and lists, false for both flags. The lists are dropped, not cleared, so a list
     * handed out earlier keeps its contents.
     */
    public void reuse() {
        sourceId = Long.MIN_VALUE;
        destinationId = Long.MIN_VALUE;
        timestamp = Long.MIN_VALUE;
        requestId = null;
        conditions = null;
        limits = null;
        last = false;
        success = false;
        errorMessage = null;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("RiskTableSnapshotResponse{");
        appendAlphanumeric(builder, "sourceId", sourceId);
        appendAlphanumeric(builder, "destinationId", destinationId);
        appendTimestamp(builder, "timestamp", timestamp);
        append(builder, "requestId", requestId);
        append(builder, "conditions", conditions);
        append(builder, "limits", limits);
        append(builder, "last", last);
        append(builder, "success", success);
        append(builder, "errorMessage", errorMessage);
        return builder.append('}').toString();
    }
}
