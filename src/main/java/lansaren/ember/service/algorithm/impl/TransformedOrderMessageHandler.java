/*
 * Wraps an OrderMessageHandler so that every order request passes through an
 * OrderRequestTransformer before reaching the delegate, while order events are forwarded
 * unchanged. A request is changed in place when the transformer allows reuse and the incoming
 * object is already the matching mutable type. Otherwise it is copied into a mutable instance of
 * that type, created on the first call and refilled on later calls. The delegate therefore
 * receives either the caller's own object or a shared copy that the next request of the same type
 * overwrites.
 */
package lansaren.ember.service.algorithm.impl;

import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderMassCancelRequest;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderStatusRequest;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderMassCancelRequest;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.service.OrderMessageHandler;
import lansaren.ember.service.OrderRequestTransformer;

import javax.annotation.Nonnull;

final class TransformedOrderMessageHandler implements OrderMessageHandler {
    private final OrderMessageHandler delegate;
    private final OrderRequestTransformer messageTransformer;

    // reusable mutable requests, created on demand
    private MutableOrderNewRequest orderNewRequest;
    private MutableOrderCancelRequest orderCancelRequest;
    private MutableOrderReplaceRequest orderReplaceRequest;
    private MutableOrderStatusRequest orderStatusRequest;
    private MutableOrderMassCancelRequest orderMassCancelRequest;

    /**
     * Read once from the transformer in the constructor; later changes to its setting are not seen
     * by this handler.
     */
    private final boolean canReuseMutableRequest;

    TransformedOrderMessageHandler(@Nonnull OrderMessageHandler delegate, @Nonnull OrderRequestTransformer messageTransformer) {
        this.delegate = delegate;
        this.messageTransformer = messageTransformer;
        this.canReuseMutableRequest = messageTransformer.isReuseMutableRequest();
    }

    @Override
    public void onNewOrderRequest(final OrderNewRequest request) {
        final MutableOrderNewRequest r;
        // For example, with reuse allowed and a MutableOrderNewRequest passed in, the caller's own
        // object is modified by the transformer and then passed on.
        if (canReuseMutableRequest && request instanceof MutableOrderNewRequest) {
            r = (MutableOrderNewRequest) request;
        } else {
            // First call copies through the constructor; later calls reset and refill the same
            // instance with reuse and copyFrom, so no new object is allocated.
            if (orderNewRequest == null) {
                orderNewRequest = new MutableOrderNewRequest(request);
            } else {
                orderNewRequest.reuse();
                orderNewRequest.copyFrom(request);
            }
            r = orderNewRequest;
        }
        // The transformer runs first so the delegate only ever sees the transformed request.
        messageTransformer.onNewOrderRequest(r);
        delegate.onNewOrderRequest(r);
    }

    @Override
    public void onReplaceOrderRequest(final OrderReplaceRequest request) {
        final MutableOrderReplaceRequest r;
        // Same choice as for new orders: transform the caller's replace request in place, or a
        // reused private copy.
        if (canReuseMutableRequest && request instanceof MutableOrderReplaceRequest) {
            r = (MutableOrderReplaceRequest) request;
        } else {
            if (orderReplaceRequest == null) {
                orderReplaceRequest = new MutableOrderReplaceRequest(request);
            } else {
                orderReplaceRequest.reuse();
                orderReplaceRequest.copyFrom(request);
            }
            r = orderReplaceRequest;
        }
        // Transform before forwarding, so the delegate sees only the modified replace request.
        messageTransformer.onReplaceOrderRequest(r);
        delegate.onReplaceOrderRequest(r);
    }

    @Override
    public void onCancelOrderRequest(final OrderCancelRequest request) {
        final MutableOrderCancelRequest r;
        // Cancel requests follow the same in-place or cached-copy rule as the other request types.
        if (canReuseMutableRequest && request instanceof MutableOrderCancelRequest) {
            r = (MutableOrderCancelRequest) request;
        } else {
            if (orderCancelRequest == null) {
                orderCancelRequest = new MutableOrderCancelRequest(request);
            } else {
                orderCancelRequest.reuse();
                orderCancelRequest.copyFrom(request);
            }
            r = orderCancelRequest;
        }
        messageTransformer.onCancelOrderRequest(r);
        delegate.onCancelOrderRequest(r);
    }

    @Override
    public void onOrderStatusRequest(final OrderStatusRequest request) {
        final MutableOrderStatusRequest r;
        // Status requests are also passed through the transformer, using the same reuse rule.
        if (canReuseMutableRequest && request instanceof MutableOrderStatusRequest) {
            r = (MutableOrderStatusRequest) request;
        } else {
            if (orderStatusRequest == null) {
                orderStatusRequest = new MutableOrderStatusRequest(request);
            } else {
                orderStatusRequest.reuse();
                orderStatusRequest.copyFrom(request);
            }
            r = orderStatusRequest;
        }
        messageTransformer.onOrderStatusRequest(r);
        delegate.onOrderStatusRequest(r);
    }

    @Override
    public void onMassCancelOrderRequest(final OrderMassCancelRequest request) {
        final MutableOrderMassCancelRequest r;
        // Mass cancel requests use their own cached copy, separate from single-order cancels.
        if (canReuseMutableRequest && request instanceof MutableOrderMassCancelRequest) {
            r = (MutableOrderMassCancelRequest) request;
        } else {
            if (orderMassCancelRequest == null) {
                orderMassCancelRequest = new MutableOrderMassCancelRequest(request);
            } else {
                orderMassCancelRequest.reuse();
                orderMassCancelRequest.copyFrom(request);
            }
            r = orderMassCancelRequest;
        }
        messageTransformer.onMassCancelOrderRequest(r);
        delegate.onMassCancelOrderRequest(r);
    }

    @Override
    public void onOrderPendingNewEvent(final OrderPendingNewEvent event) {
        // Events skip the transformer entirely; the delegate gets the same event object that was
        // passed in.
        delegate.onOrderPendingNewEvent(event);
    }

    @Override
    public void onOrderNewEvent(final OrderNewEvent event) {
        delegate.onOrderNewEvent(event);
    }

    @Override
    public void onOrderRejectEvent(final OrderRejectEvent event) {
        delegate.onOrderRejectEvent(event);
    }

    @Override
    public void onOrderPendingCancelEvent(final OrderPendingCancelEvent event) {
        delegate.onOrderPendingCancelEvent(event);
    }

    @Override
    public void onOrderCancelEvent(final OrderCancelEvent event) {
        delegate.onOrderCancelEvent(event);
    }

    @Override
    public void onOrderCancelRejectEvent(final OrderCancelRejectEvent event) {
        delegate.onOrderCancelRejectEvent(event);
    }

    @Override
    public void onOrderPendingReplaceEvent(final OrderPendingReplaceEvent event) {
        delegate.onOrderPendingReplaceEvent(event);
    }

    @Override
    public void onOrderReplaceEvent(final OrderReplaceEvent event) {
        delegate.onOrderReplaceEvent(event);
    }

    @Override
    public void onOrderReplaceRejectEvent(final OrderReplaceRejectEvent event) {
        delegate.onOrderReplaceRejectEvent(event);
    }

    @Override
    public void onOrderTradeReportEvent(final OrderTradeReportEvent event) {
        // Trade reports, trade cancels and trade corrections are forwarded without any copying or
        // transformation.
        delegate.onOrderTradeReportEvent(event);
    }

    @Override
    public void onOrderTradeCancelEvent(final OrderTradeCancelEvent event) {
        delegate.onOrderTradeCancelEvent(event);
    }

    @Override
    public void onOrderTradeCorrectEvent(final OrderTradeCorrectEvent event) {
        delegate.onOrderTradeCorrectEvent(event);
    }

    @Override
    public void onOrderStatusEvent(final OrderStatusEvent event) {
        delegate.onOrderStatusEvent(event);
    }

    @Override
    public void onOrderRestateEvent(final OrderRestateEvent event) {
        // Restate events are also forwarded as received, with no transformer call.
        delegate.onOrderRestateEvent(event);
    }
}
