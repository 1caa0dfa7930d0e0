/*
 * Counts orders that are still open and reports a breach when a new order arrives while that count
 * has already reached the maximum. Every new-order request adds the order to a list, and an order
 * event that leaves the order final removes it, so the list size is the open count. A negative
 * maximum turns the check off but still tracks orders.
 */
package lansaren.ember.service.oms.risk.limits;

import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.service.data.Order;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.risk.api.AbstractRiskRule;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class OpenOrdersLimit extends AbstractRiskRule {

    /**
     * -1 means unlimited; the no-argument constructor and setLimits both fall back to it.
     */
    private int maxOpenOrders = -1;
    /**
     * Holds every order from its new request until an event leaves it final; the breach check
     * reads only its size.
     */
    private final List<Order> activeOrders = new ArrayList<>(128);

    public OpenOrdersLimit() {
        this(-1);
    }

    public OpenOrdersLimit(int maxOpenOrders) {
        super("Open Orders Limit");
        setMaxOpenOrders(maxOpenOrders);
    }

    @Override
    public void setLimits(RiskLimits riskLimits) {
        // A null RiskLimits or a missing MaxOpenOrders value both give -1, which turns the check
        // off.
        setMaxOpenOrders(riskLimits == null ? -1 : riskLimits.getIntLimit(LimitDefinitions.MaxOpenOrders, -1));
    }

    public int getMaxOpenOrders() {
        return maxOpenOrders;
    }

    public void setMaxOpenOrders(int maxOpenOrders) {
        this.maxOpenOrders = maxOpenOrders;
    }

    public int getOpenOrdersCount() {
        return activeOrders.size();
    }

    public void onNewOrderRequest(RiskOrder order, OrderNewRequest request, RiskObserver observer) {
        // The count is checked before the new order is added. With a maximum of 2 and two open
        // orders, the third request breaches. A maximum of 0 breaches on every request. Without an
        // observer nothing is reported, but the order is still tracked.
        if (observer != null && maxOpenOrders >= 0 && getOpenOrdersCount() >= maxOpenOrders)
            observer.onBreach(
                    getProjectionPath(),
                    LimitDefinitions.MaxOpenOrders,
                    LansarenRiskCodes.MAX_OPEN_ORDERS_COUNT.ordinal(), formatMessage(request));

        // Added even after a breach, so the count keeps rising until orders reach a final state.
        activeOrders.add(order);
    }

    public void onOrderEvent(RiskOrder order, OrderEvent event, OrderState previousState, RiskObserver observer) {
        // List.remove(Object) scans the list and matches by equals; the first matching entry is
        // removed.
        if (order.isFinal())
            activeOrders.remove(order);
    }

    @Nonnull
    private CharSequence formatMessage(OrderEntryRequest request) {
        return getCleanBuffer()
                .append("Open order count is at maximum: ")
                .append(maxOpenOrders);
    }

}
