package lansaren.ember.message.risk;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.util.collections.generated.ObjectList;

public interface RiskTableSnapshotResponse {
    @Alphanumeric long getSourceId();
    boolean hasSourceId();
    @Alphanumeric long getDestinationId();
    boolean hasDestinationId();
    @Timestamp long getTimestamp();
    boolean hasTimestamp();
    CharSequence getRequestId();
    boolean hasRequestId();
    ObjectList<RiskCondition> getConditions();
    boolean hasConditions();
    ObjectList<RiskLimit> getLimits();
    boolean hasLimits();
    boolean isLast();
    boolean isSuccess();
    CharSequence getErrorMessage();
    boolean hasErrorMessage();
}
