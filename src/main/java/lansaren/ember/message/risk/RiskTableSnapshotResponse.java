/*
 * Read view of one snapshot reply. hasConditions and hasLimits report whether each list is
 * present, separately from whether it is empty.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.util.collections.generated.ObjectList;

public interface RiskTableSnapshotResponse {
    @Alphanumeric long getSourceId();
    @Alphanumeric long getDestinationId();
    @Timestamp long getTimestamp();
    CharSequence getRequestId();
    ObjectList<RiskCondition> getConditions();
    boolean hasConditions();
    ObjectList<RiskLimit> getLimits();
    boolean hasLimits();
    boolean isLast();
    boolean isSuccess();
    CharSequence getErrorMessage();
}
