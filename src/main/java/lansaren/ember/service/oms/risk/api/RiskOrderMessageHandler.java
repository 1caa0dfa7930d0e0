package lansaren.ember.service.oms.risk.api;

import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.service.data.OrderState;

import javax.annotation.Nullable;

/**
 * Sees every order request before it is sent and every order event after it is applied. A breach
 * is reported to the observer; a null observer means nothing is to be reported (not live yet).
 */
public interface RiskOrderMessageHandler {

    void onNewOrderRequest(RiskOrder order, OrderNewRequest request, @Nullable RiskObserver observer);

    void onCancelOrderRequest(RiskOrder order, OrderCancelRequest request, @Nullable RiskObserver observer);

    void onReplaceOrderRequest(RiskOrder order, OrderReplaceRequest request, @Nullable RiskObserver observer);

    /**
     * previousState is the state before the event, because the order already carries the state the
     * event produced.
     */
    void onOrderEvent(RiskOrder order, OrderEvent event, OrderState previousState, @Nullable RiskObserver observer);
}
