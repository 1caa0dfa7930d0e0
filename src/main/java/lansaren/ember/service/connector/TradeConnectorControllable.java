package lansaren.ember.service.connector;

import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatusRequest;

/**
 * A trade connector that can hold requests back: a request it cannot take yet stays in the queue
 * and is offered again later.
 */
public interface TradeConnectorControllable {

    /**
     * False keeps the request queued to be offered again; it is not a rejection.
     */
    boolean canTakeOrderNewRequest(OrderNewRequest request);

    boolean canTakeOrderCancelRequest(OrderCancelRequest request);

    boolean canTakeOrderReplaceRequest(OrderReplaceRequest request);

    boolean canTakeOrderStatusRequest(OrderStatusRequest request);
}
