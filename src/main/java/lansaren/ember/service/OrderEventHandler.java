/*
 * Callback for the fourteen kinds of order event, one method each and no defaults, so every
 * implementation must write all of them. OrderMessageHandler joins it with OrderRequestHandler.
 * TradeConnector and Algorithm extend it. OrderEventTransformer has the same method names, taking
 * the mutable forms.
 */
package lansaren.ember.service;

import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;

/**
 * Receives the order events.
 */
public interface OrderEventHandler {

    /**
     * Pending, done and rejected events follow for each of new, cancel and replace, matching the
     * new, cancel and replace methods of OrderRequestHandler.
     */
    void onOrderPendingNewEvent(OrderPendingNewEvent event);

    void onOrderNewEvent(OrderNewEvent event);

    void onOrderRejectEvent(OrderRejectEvent event);

    void onOrderPendingCancelEvent(OrderPendingCancelEvent event);

    void onOrderCancelEvent(OrderCancelEvent event);

    void onOrderCancelRejectEvent(OrderCancelRejectEvent event);

    void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event);

    void onOrderReplaceEvent(OrderReplaceEvent event);

    void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event);

    /**
     * The trade report, trade cancel and trade correct events have no pending or reject
     * counterpart here.
     */
    void onOrderTradeReportEvent(OrderTradeReportEvent event);

    void onOrderTradeCancelEvent(OrderTradeCancelEvent event);

    void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event);

    /**
     * Status and restate events are not tied to any one request method.
     */
    void onOrderStatusEvent(OrderStatusEvent event);

    void onOrderRestateEvent(OrderRestateEvent event);
}
