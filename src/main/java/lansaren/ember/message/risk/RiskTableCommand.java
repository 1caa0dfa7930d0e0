/*
 * Read view of a risk table command: its type plus lists of conditions and limits.
 */
package lansaren.ember.message.risk;

import lansaren.util.collections.generated.ObjectList;

public interface RiskTableCommand {
    RiskTableCommandType getCmdType();
    ObjectList<RiskCondition> getConditions();
    ObjectList<RiskLimit> getLimits();
}
