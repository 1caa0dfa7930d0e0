/*
 * Implements every OrderEventHandler callback as an empty method, so a subclass overrides only the
 * events it needs and the rest are ignored. Events from AeronMessageBusSubscription are reused
 * decoder objects, so an override that keeps one past its call must copy it.
 */
package lansaren.ember.bus.client.api;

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
import lansaren.ember.service.OrderEventHandler;

/**
 * A subscriber that drops every event; subclasses override the events they want.
 */
public class NoOpSubscriber implements OrderEventHandler {

    /**
     * Each callback returns at once without touching its argument, so a null event is accepted as
     * well.
     */
    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
    }

    /**
     * Last of the fourteen callbacks; since this class is concrete, any abstract callback added to
     * OrderEventHandler must also get an empty body here.
     */
    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
    }
}
