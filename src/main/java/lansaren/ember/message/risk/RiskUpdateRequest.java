package lansaren.ember.message.risk;

import lansaren.util.collections.generated.ObjectList;

public interface RiskUpdateRequest {
    CharSequence getRequestId();
    boolean hasRequestId();
    CharSequence getProjection();
    boolean hasProjection();
    ObjectList<RiskTableCommand> getCommands();
    boolean hasCommands();
}
