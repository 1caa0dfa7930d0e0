package lansaren.ember.service;

import lansaren.ember.message.trade.oms.OrderDiscardRequest;

/**
 * Order messages plus the request to discard an order that the engine alone handles.
 */
public interface OrderMessageHandlerEx extends OrderMessageHandler {

    /**
     * Not part of OrderRequestHandler, so a plain destination never receives a discard request.
     */
    void onDiscardOrderRequest(OrderDiscardRequest request);
}
