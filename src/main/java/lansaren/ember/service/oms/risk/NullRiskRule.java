/*
 * Supplies a risk rule that checks nothing. It has the fixed id "null", no parent group and no
 * sub-rules, and every order hook returns without calling the observer.
 */
package lansaren.ember.service.oms.risk;

import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;
import lansaren.ember.service.oms.risk.api.RiskRule;
import lansaren.ember.service.oms.risk.api.RiskRuleGroup;

/**
 * Holds no state, so the shared INSTANCE can serve wherever a no-op rule is needed.
 */
public class NullRiskRule implements RiskRule {

    //singleton
    public static final NullRiskRule INSTANCE = new NullRiskRule();

    public String getId() {
        return "null";
    }

    @Override
    public void onLive(RiskManagerContext container) {

    }

    public RiskRule find(CharSequence path, int offset, int length) {
        // Finds nothing for any path, offset or length.
        return null;
    }

    public RiskRuleGroup getParentGroup() {
        // Always null, because setParentGroup discards its argument.
        return null;
    }

    public void setParentGroup(RiskRuleGroup parentGroup) {
    }

    public void onNewOrderRequest(RiskOrder orderState, OrderNewRequest request, RiskObserver observer) {

    }

    public void onCancelOrderRequest(RiskOrder orderState, OrderCancelRequest request, RiskObserver observer) {

    }

    public void onReplaceOrderRequest(RiskOrder orderState, OrderReplaceRequest request, RiskObserver observer) {

    }

    public void onOrderEvent(RiskOrder orderState, OrderEvent event, OrderState previousState, RiskObserver observer) {

    }
}
