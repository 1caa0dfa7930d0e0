/*
 * Base for rules that track how long market and immediate-or-cancel orders live, using timestamps
 * kept by TimeoutRiskRule. An eligible order's submission time is added when its new request
 * arrives and removed when the order first reaches a final state. locateOrder scans active orders
 * and describes one whose submission time falls in a given range.
 */
package lansaren.ember.service.oms.risk.limits;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
abstract class AbstractOrderLifetimeRiskRule extends TimeoutRiskRule {

    public AbstractOrderLifetimeRiskRule(String id, RiskManagerContext context) {
        super(id, context);
    }

    protected boolean locateOrder(final @Timestamp long rangeStart, final @Timestamp long rangeEnd, final AsciiStringBuilder message) {
        // The callback appends the id and submission time of an eligible active order submitted
        // within the inclusive range [rangeStart, rangeEnd] and returns true for it. Every other
        // order returns false.
        return container.iterateActiveOrders((order, cookie) -> {
            if (isEligible(order)) {
                final long submissionTime = order.getSubmissionTime(); // ms

                if (rangeStart <= submissionTime && submissionTime <= rangeEnd) {
                    assert order.isActive();
                    appendOrderId(order, message);
                    message.append(" submitted at ").appendTimestamp(submissionTime);
                    return true;
                }
            }
            return false;
        }, null);
    }

    public void onNewOrderRequest(RiskOrder order, OrderNewRequest request, @Nullable RiskObserver observer) {
        // A false result from addTimestamp is reported as a timeout at the current clock time.
        if (observer != null && isEligible(order) && !addTimestamp(order.getSubmissionTime())) {
            notifyAboutTimeout(container.getClock().time(), observer);
        }
    }

    public void onOrderEvent(RiskOrder order, OrderEvent event, OrderState previousState, @Nullable RiskObserver observer) {
        // Removal happens only on the step from a non-final to a final state, so later events on a
        // finished order do not remove the time again. As with the add, it runs only when an
        // observer is given.
        if (observer != null && isEligible(order) && !previousState.isFinal() && order.getState().isFinal()) {
            removeTimestamp(order.getSubmissionTime());
        }
    }

    private static boolean isEligible(RiskOrder order) {
        // The order type comes from the order itself, while time in force is read from
        // getFirstOrder.
        return order.getOrderType() == OrderType.MARKET ||
               order.getFirstOrder().getTimeInForce() == TimeInForce.IMMEDIATE_OR_CANCEL;
    }

}
