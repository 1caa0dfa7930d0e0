/*
 * Read view of a snapshot request; the two ids are longs annotated as alphanumeric.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface RiskTableSnapshotRequest {
    @Alphanumeric long getSourceId();
    @Alphanumeric long getDestinationId();
    CharSequence getRequestId();
    CharSequence getProjection();
}
