/*
 * Mutable holder for one command against a risk table: a command type (INSERT, DELETE or UPDATE)
 * with lists of conditions and limits. RiskTableCommandDecoder fills it field by field, and
 * RiskTableCommandEncoder writes the same fields in the same order.
 */
package lansaren.ember.message.risk;

import lansaren.util.collections.generated.ObjectList;

import static lansaren.ember.message.common.MessageUtil.append;

public class MutableRiskTableCommand implements RiskTableCommand {

    private RiskTableCommandType cmdType;
    private ObjectList<RiskCondition> conditions;
    private ObjectList<RiskLimit> limits;

    public RiskTableCommandType getCmdType() { return cmdType; }
    public void setCmdType(RiskTableCommandType cmdType) { this.cmdType = cmdType; }

    /**
     * The list is stored by reference, not copied, so later changes to it show through this
     * command.
     */
    public ObjectList<RiskCondition> getConditions() { return conditions; }
    public void setConditions(ObjectList<RiskCondition> conditions) { this.conditions = conditions; }

    public ObjectList<RiskLimit> getLimits() { return limits; }
    public void setLimits(ObjectList<RiskLimit> limits) { this.limits = limits; }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("RiskTableCommand{");
        append(builder, "cmdType", cmdType);
        append(builder, "conditions", conditions);
        append(builder, "limits", limits);
        return builder.append('}').toString();
    }
}
