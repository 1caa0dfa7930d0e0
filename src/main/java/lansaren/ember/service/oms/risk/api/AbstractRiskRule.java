package lansaren.ember.service.oms.risk.api;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.position.ProjectionPath;

/**
 * Base of the risk rules: ignores everything until a subclass overrides it, takes its path from
 * its group, and keeps a buffer for breach messages.
 */
public abstract class AbstractRiskRule implements RiskRule {

    private final String id;
    /**
     * One buffer per rule is reused for every message: the next getCleanBuffer call overwrites a
     * message, so a receiver must use or copy it before then.
     */
    private final AsciiStringBuilder buffer = new AsciiStringBuilder(64);
    private RiskRuleGroup parentGroup;

    protected AbstractRiskRule(String id) {
        this.id = id;
    }

    @Override
    public RiskRuleGroup getParentGroup() {
        return parentGroup;
    }

    @Override
    public void setParentGroup(RiskRuleGroup parentGroup) {
        this.parentGroup = parentGroup;
    }

    /** The path of the rule's group; the root before the rule is added to one. */
    public ProjectionPath getProjectionPath() {
        // Follows the group, so moving the rule to another group changes its path.
        return parentGroup == null ? ProjectionPath.ROOT : parentGroup.getProjectionPath();
    }

    @Override
    public void onLive(RiskManagerContext context) {
    }

    @Override
    public void onNewOrderRequest(RiskOrder order, OrderNewRequest request, RiskObserver observer) {
    }

    @Override
    public void onCancelOrderRequest(RiskOrder order, OrderCancelRequest request, RiskObserver observer) {
    }

    @Override
    public void onReplaceOrderRequest(RiskOrder order, OrderReplaceRequest request, RiskObserver observer) {
    }

    @Override
    public void onOrderEvent(RiskOrder order, OrderEvent event, OrderState previousState, RiskObserver observer) {
    }

    /** The rule's message buffer, emptied: a breach message is valid until the next call. */
    protected AsciiStringBuilder getCleanBuffer() {
        return buffer.clear();
    }

    /** Appends the order's identity, as "SOURCE:orderId". */
    protected void appendOrderId(RiskOrder order, AsciiStringBuilder message) {
        message.appendAlphanumeric(order.getSourceId()).append(':').append(order.getOrderId());
    }

    @Override
    public String toString() {
        return id;
    }
}
