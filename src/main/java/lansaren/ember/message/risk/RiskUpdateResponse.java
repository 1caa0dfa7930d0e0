/*
 * Read view of a risk update reply: request id, success and error text, projection and commands.
 */
package lansaren.ember.message.risk;

import lansaren.util.collections.generated.ObjectList;

public interface RiskUpdateResponse {
    CharSequence getRequestId();
    boolean isSuccess();
    CharSequence getErrorMessage();
    CharSequence getProjection();
    ObjectList<RiskTableCommand> getCommands();
}
