/*
 * Read view of a risk update request: request id, projection and the table commands.
 */
package lansaren.ember.message.risk;

import lansaren.util.collections.generated.ObjectList;

public interface RiskUpdateRequest {
    CharSequence getRequestId();
    CharSequence getProjection();
    ObjectList<RiskTableCommand> getCommands();
}
