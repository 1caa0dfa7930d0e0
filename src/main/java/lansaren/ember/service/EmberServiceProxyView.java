/*
 * Wraps an EmberServiceProxy so callers can send trade requests and events through a shared
 * ServiceProxy without controlling its lifecycle. Every request and event handler shown here first
 * rejects a message that already carries a sequence, then passes it to the inherited handler. The
 * overridden publish and offer methods check the shared readiness counter before writing and count
 * each write attempt in one of two counters. Publishing retries until the proxy accepts the
 * message or readiness drops to zero, while offer makes one attempt and reports overload by
 * throwing.
 */
package lansaren.ember.service;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.service.proxy.ServiceOverloadException;
import lansaren.anvil.service.proxy.ServiceProxy;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.anvil.util.counter.Counter;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderMassCancelRequest;
import lansaren.ember.message.trade.OrderMassStatusRequest;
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
import lansaren.ember.message.trade.TradeApiMessage;
import lansaren.ember.message.trade.oms.OrderDiscardRequest;

import java.util.concurrent.TimeUnit;

/**
 * View of {@link EmberServiceProxy} that cannot be opened or closed, rejects messages
 * carrying a sequence and counts successful and failed offers.
 */
public class EmberServiceProxyView extends EmberServiceProxy {

    /**
     * Incremented once per rejected proxy offer, so a blocking publish that fails three times
     * before it succeeds adds three here and one to succeededOffers.
     */
    protected final Counter     failedOffers;
    protected final Counter     succeededOffers;

    /**
     * The readiness counter goes to the base class and is read again by verifyReadiness before
     * each write attempt; the two offer counters come from the caller and are only incremented
     * here.
     */
    public EmberServiceProxyView(final ServiceProxy proxy, Counter readiness, Counter failedOffers, Counter succeededOffers) {
        super(proxy, readiness);
        this.failedOffers = failedOffers;
        this.succeededOffers = succeededOffers;
    }

    @Override
    public void open() {
        // Opening, closing and waiting for close are not supported on the view, so each of these
        // methods throws instead of acting on the underlying proxy.
        throw new IllegalStateException();
    }

    public void signalToClose() {
        throw new IllegalStateException();
    }

    public boolean awaitClose(long timeout, TimeUnit unit) {
        throw new IllegalStateException();
    }

    @Override
    public void close() {
        throw new IllegalStateException();
    }

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        // Node status events are refused outright instead of being forwarded.
        throw new IllegalStateException("You must not send NodeStatusEvent to EmberServiceProxyView");
    }

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        // Validation runs before delegation, so a message with a sequence is refused before
        // anything reaches the inherited handler.
        verifyMessage(request);
        super.onNewOrderRequest(request);
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        verifyMessage(request);
        super.onCancelOrderRequest(request);
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        verifyMessage(request);
        super.onReplaceOrderRequest(request);
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        verifyMessage(request);
        super.onOrderStatusRequest(request);
    }

    @Override
    public void onDiscardOrderRequest(OrderDiscardRequest request) {
        verifyMessage(request);
        super.onDiscardOrderRequest(request);
    }

    @Override
    public void onMassCancelOrderRequest(OrderMassCancelRequest request) {
        verifyMessage(request);
        super.onMassCancelOrderRequest(request);
    }

    @Override
    public void onMassOrderStatusRequest(OrderMassStatusRequest request) {
        verifyMessage(request);
        super.onMassOrderStatusRequest(request);
    }

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        verifyMessage(event);
        super.onOrderPendingNewEvent(event);
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        verifyMessage(event);
        super.onOrderNewEvent(event);
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        verifyMessage(event);
        super.onOrderRejectEvent(event);
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        verifyMessage(event);
        super.onOrderPendingCancelEvent(event);
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        verifyMessage(event);
        super.onOrderCancelEvent(event);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        verifyMessage(event);
        super.onOrderCancelRejectEvent(event);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        verifyMessage(event);
        super.onOrderPendingReplaceEvent(event);
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        verifyMessage(event);
        super.onOrderReplaceEvent(event);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        verifyMessage(event);
        super.onOrderReplaceRejectEvent(event);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        verifyMessage(event);
        super.onOrderTradeReportEvent(event);
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        verifyMessage(event);
        super.onOrderTradeCancelEvent(event);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        verifyMessage(event);
        super.onOrderTradeCorrectEvent(event);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        verifyMessage(event);
        super.onOrderStatusEvent(event);
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        verifyMessage(event);
        super.onOrderRestateEvent(event);
    }

    @Override
    protected <M> void publish(M message, MonoEncoder<M> encoder) {
        // Type and encoded size are computed once and reused on every retry, since the message
        // does not change between attempts.
        int messageType = encoder.getMessageType();
        int messageLength = encoder.size(message);

        // Loops until the proxy accepts the message; the only other way out is the
        // IllegalStateException thrown by verifyReadiness.
        while (true) {
            // Checked on every pass, so a caller spinning on a full proxy stops once readiness
            // falls to zero instead of looping through a startup or shutdown.
            verifyReadiness();

            if (proxy.offer(messageType, messageLength, message, encoder)) {
                succeededOffers.incrementOrdered();
                return;
            } else {
                failedOffers.incrementOrdered();
                // Gives up the CPU before the next attempt instead of sleeping, so the retry
                // resumes as soon as the scheduler allows.
                Thread.yield();
            }
        }
    }

    @Override
    protected <M> void publish(M message, MonoEncoder<M> encoder, int windowLimit) {
        int messageType = encoder.getMessageType();
        int messageLength = encoder.size(message);

        while (true) {
            verifyReadiness();

            if (proxy.offer(messageType, messageLength, message, encoder, windowLimit)) {
                succeededOffers.incrementOrdered();
                return;
            } else {
                failedOffers.incrementOrdered();
                Thread.yield();
            }
        }
    }

    @Override
    protected <M> void offer(M message, MonoEncoder<M> encoder, int windowLimit) {
        verifyReadiness();

        int messageType = encoder.getMessageType();
        int messageLength = encoder.size(message);
        boolean ok = proxy.offer(messageType, messageLength, message, encoder, windowLimit);
        if (ok) {
            succeededOffers.incrementOrdered();
        } else {
            failedOffers.incrementOrdered();
            throw ServiceOverloadException.INSTANCE;
        }
    }
    
    /**
     * A readiness value of zero means not ready, and any other value lets the write proceed.
     */
    protected void verifyReadiness() {
        if (readiness.getVolatile() == 0) {
            throw new IllegalStateException("Ember is starting up or shutting down");
        }
    }

    /**
     * Callers must leave the sequence unset, since the exception text calls it a system field; the
     * rejected message is included in the exception text.
     */
    protected static void verifyMessage(TradeApiMessage message) {
        if (message.hasSequence())
            throw new IllegalArgumentException("Message contains system field \"sequence\": " + message);
    }
}
