package lansaren.ember.message.risk;

import lansaren.util.collections.generated.ObjectList;

public interface RiskTableCommand {
    RiskTableCommandType getCmdType();
    boolean hasCmdType();
    ObjectList<RiskCondition> getConditions();
    boolean hasConditions();
    ObjectList<RiskLimit> getLimits();
    boolean hasLimits();
}
