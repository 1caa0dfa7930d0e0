package lansaren.ember.service;

import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderMassCancelRequest;
import lansaren.ember.message.trade.MutableOrderMassStatusRequest;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderStatusRequest;

/**
 * Rewrites order requests in place before they are sent on.
 */
public interface OrderRequestTransformer {

    /** True when a request that is already mutable may be changed in place instead of copied. */
    boolean isReuseMutableRequest();

    /**
     * Each method changes the request in place. Unlike OrderRequestHandler, mass requests have no
     * default and order lists have no method.
     */
    void onNewOrderRequest(MutableOrderNewRequest request);

    void onCancelOrderRequest(MutableOrderCancelRequest request);

    void onReplaceOrderRequest(MutableOrderReplaceRequest request);

    void onOrderStatusRequest(MutableOrderStatusRequest request);

    void onMassCancelOrderRequest(MutableOrderMassCancelRequest request);

    void onMassOrderStatusRequest(MutableOrderMassStatusRequest request);
}
