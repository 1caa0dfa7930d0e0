/*
 * Stateless singleton that gives the four abstract request methods empty bodies. Mass requests
 * fall to the empty defaults of OrderRequestHandler. An order list falls to its default, which
 * calls the empty new-order method once per order, so every request is dropped.
 */
package lansaren.ember.service;

import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatusRequest;

/**
 * Destination that drops every request sent to it.
 */
public final class NullOrderRequestHandler implements OrderRequestHandler {

    public static final NullOrderRequestHandler INSTANCE = new NullOrderRequestHandler();

    private NullOrderRequestHandler() {
    }

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
    }
}
