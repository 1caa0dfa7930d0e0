package lansaren.ember.message.risk;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface RiskTableSnapshotRequest {
    @Alphanumeric long getSourceId();
    boolean hasSourceId();
    @Alphanumeric long getDestinationId();
    boolean hasDestinationId();
    CharSequence getRequestId();
    boolean hasRequestId();
    CharSequence getProjection();
    boolean hasProjection();
}
