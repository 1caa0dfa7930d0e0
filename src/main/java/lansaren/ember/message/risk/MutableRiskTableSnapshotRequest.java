/*
 * Mutable holder for a request for a risk table snapshot, naming source and destination ids, a
 * request id and a projection. Both ids are longs marked @Alphanumeric and start at Long.MIN_VALUE
 * until set.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.annotation.Alphanumeric;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;

public class MutableRiskTableSnapshotRequest implements RiskTableSnapshotRequest {

    /**
     * RiskTableSnapshotRequestDecoder always overwrites both ids, so this starting value remains
     * only on objects filled by hand.
     */
    private @Alphanumeric long sourceId = Long.MIN_VALUE;
    private @Alphanumeric long destinationId = Long.MIN_VALUE;
    private CharSequence requestId;
    private CharSequence projection;

    public long getSourceId() { return sourceId; }
    public void setSourceId(long sourceId) { this.sourceId = sourceId; }

    public long getDestinationId() { return destinationId; }
    public void setDestinationId(long destinationId) { this.destinationId = destinationId; }

    public CharSequence getRequestId() { return requestId; }
    public void setRequestId(CharSequence requestId) { this.requestId = requestId; }

    public CharSequence getProjection() { return projection; }
    public void setProjection(CharSequence projection) { this.projection = projection; }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("RiskTableSnapshotRequest{");
        // The @Alphanumeric ids go through appendAlphanumeric rather than plain append, so they
        // are not printed as raw longs.
        appendAlphanumeric(builder, "sourceId", sourceId);
        appendAlphanumeric(builder, "destinationId", destinationId);
        append(builder, "requestId", requestId);
        append(builder, "projection", projection);
        return builder.append('}').toString();
    }
}
