package lansaren.ember.service.oms.risk.api;

/**
 * One risk check kept in a rule group, the node of the risk tree for one projection path.
 */
public interface RiskRule extends RiskOrderMessageHandler {

    RiskRuleGroup getParentGroup();

    /**
     * RiskRuleGroup.add sets this before listing the rule, so the rule can reach its group and
     * path.
     */
    void setParentGroup(RiskRuleGroup parentGroup);

    /** Called when the engine goes live, or when the rule is created after that. */
    void onLive(RiskManagerContext context);

    /** Takes the limits of the table row that matches the group's path; null if no row matches. */
    default void setLimits(RiskLimits limits) {
    }

    /** Called when the rule's group leaves the risk tree. */
    default void onRemoved() {
    }
}
