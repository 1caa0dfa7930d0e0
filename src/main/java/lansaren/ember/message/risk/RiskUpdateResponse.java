package lansaren.ember.message.risk;

import lansaren.util.collections.generated.ObjectList;

public interface RiskUpdateResponse {
    CharSequence getRequestId();
    boolean hasRequestId();
    boolean isSuccess();
    CharSequence getErrorMessage();
    boolean hasErrorMessage();
    CharSequence getProjection();
    boolean hasProjection();
    ObjectList<RiskTableCommand> getCommands();
    boolean hasCommands();
}
