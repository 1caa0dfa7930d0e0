/*
 * Callback for order requests. Four methods are abstract; mass cancel and mass status default to
 * empty bodies. An order list defaults to a loop over the list's new order requests.
 */
package lansaren.ember.service;

import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderListRequest;
import lansaren.ember.message.trade.OrderMassCancelRequest;
import lansaren.ember.message.trade.OrderMassStatusRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.util.collections.generated.ObjectList;

/**
 * Receives order requests. Mass requests are ignored unless overridden; an order list is handed on
 * as one new order request per order.
 */
public interface OrderRequestHandler {

    void onNewOrderRequest(OrderNewRequest request);

    void onCancelOrderRequest(OrderCancelRequest request);

    void onReplaceOrderRequest(OrderReplaceRequest request);

    void onOrderStatusRequest(OrderStatusRequest request);

    default void onMassCancelOrderRequest(OrderMassCancelRequest request) {
    }

    default void onMassOrderStatusRequest(OrderMassStatusRequest request) {
    }

    /**
     * hasOrders is checked first, so a list without orders makes no call. Otherwise each order
     * goes, in list order, to this object's own onNewOrderRequest, so an override of that method
     * sees every order. Example: a list of three orders gives three calls, for indices 0, 1 and 2.
     */
    default void onOrderListRequest(OrderListRequest request) {
        if (request.hasOrders()) {
            ObjectList<OrderNewRequest> orders = request.getOrders();
            for (int i = 0; i < orders.size(); i++)
                onNewOrderRequest(orders.get(i));
        }
    }
}
