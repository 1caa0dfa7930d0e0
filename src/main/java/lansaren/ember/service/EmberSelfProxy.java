/*
 * Forwards each message this Ember endpoint receives into a ServiceProxy, turning handler calls
 * into outbound publications. Each handler pairs its message with the singleton encoder of the
 * same type and hands both to offer. offer asks the encoder for the message type and encoded size
 * and passes them, with the message, to the proxy. Most order requests and order events first go
 * through verify, which rejects any message that already carries a sequence. When the proxy
 * declines a message, offer throws the shared ServiceOverloadException, so back-pressure reaches
 * the caller as an exception rather than as a return value.
 */
package lansaren.ember.service;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.NodeStatusEventEncoder;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownRequestEncoder;
import lansaren.anvil.message.ShutdownResponse;
import lansaren.anvil.message.ShutdownResponseEncoder;
import lansaren.anvil.service.proxy.ServiceOverloadException;
import lansaren.anvil.service.proxy.ServiceProxy;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.risk.KillSwitchEventEncoder;
import lansaren.ember.message.risk.KillSwitchRequest;
import lansaren.ember.message.risk.KillSwitchRequestEncoder;
import lansaren.ember.message.risk.RiskTableSnapshotRequest;
import lansaren.ember.message.risk.RiskTableSnapshotRequestEncoder;
import lansaren.ember.message.risk.RiskTableSnapshotResponse;
import lansaren.ember.message.risk.RiskTableSnapshotResponseEncoder;
import lansaren.ember.message.risk.RiskUpdateRequest;
import lansaren.ember.message.risk.RiskUpdateRequestEncoder;
import lansaren.ember.message.risk.RiskUpdateResponse;
import lansaren.ember.message.risk.RiskUpdateResponseEncoder;
import lansaren.ember.message.service.ServiceKillSwitchRequest;
import lansaren.ember.message.service.ServiceKillSwitchRequestEncoder;
import lansaren.ember.message.service.ServiceListRequest;
import lansaren.ember.message.service.ServiceListRequestEncoder;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.BondUpdateEncoder;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CfdUpdateEncoder;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CurrencyUpdateEncoder;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdateEncoder;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EquityUpdateEncoder;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.EtfUpdateEncoder;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.FutureUpdateEncoder;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.IndexUpdateEncoder;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.OptionUpdateEncoder;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.smd.SyntheticUpdateEncoder;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelEventEncoder;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRejectEventEncoder;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderCancelRequestEncoder;
import lansaren.ember.message.trade.OrderListRequest;
import lansaren.ember.message.trade.OrderListRequestEncoder;
import lansaren.ember.message.trade.OrderMassCancelRequest;
import lansaren.ember.message.trade.OrderMassCancelRequestEncoder;
import lansaren.ember.message.trade.OrderMassStatusRequest;
import lansaren.ember.message.trade.OrderMassStatusRequestEncoder;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderNewEventEncoder;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderNewRequestEncoder;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingCancelEventEncoder;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingNewEventEncoder;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEventEncoder;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderRejectEventEncoder;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceEventEncoder;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEventEncoder;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderReplaceRequestEncoder;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderRestateEventEncoder;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusEventEncoder;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderStatusRequestEncoder;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCancelEventEncoder;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEventEncoder;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.OrderTradeReportEventEncoder;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.SessionStatusEventEncoder;
import lansaren.ember.message.trade.TradeApiMessage;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.message.trade.oms.BinaryMessageEncoder;
import lansaren.ember.message.trade.oms.OrderDiscardRequest;
import lansaren.ember.message.trade.oms.OrderDiscardRequestEncoder;
import lansaren.ember.message.trade.oms.PositionRequest;
import lansaren.ember.message.trade.oms.PositionRequestEncoder;
import lansaren.ember.message.trade.oms.PositionResetRequest;
import lansaren.ember.message.trade.oms.PositionResetRequestEncoder;
import lansaren.ember.message.trade.oms.PositionSnapshot;
import lansaren.ember.message.trade.oms.PositionSnapshotEncoder;

/**
 * Holds no state of its own besides the proxy. Every handler is a synchronous pass-through that
 * either completes the offer or throws.
 */
public class EmberSelfProxy implements Ember {

    /**
     * Protected, so subclasses can reach the proxy directly or through the protected final offer
     * method.
     */
    protected final ServiceProxy proxy;

    /**
     * The proxy is stored as given. A null proxy is not caught here and only surfaces as a
     * NullPointerException on the first offer.
     */
    public EmberSelfProxy(ServiceProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        // The encoder singleton must match the message type, because offer takes the message type
        // id from the encoder, not from the message.
        offer(event, NodeStatusEventEncoder.INSTANCE);
    }

    @Override
    public void onShutdownRequest(ShutdownRequest request) {
        offer(request, ShutdownRequestEncoder.INSTANCE);
    }

    @Override
    public void onShutdownResponse(ShutdownResponse response) {
        offer(response, ShutdownResponseEncoder.INSTANCE);
    }

    @Override
    public void onSessionStatusEvent(SessionStatusEvent event) {
        offer(event, SessionStatusEventEncoder.INSTANCE);
    }

    @Override
    public void onBondUpdate(BondUpdate update) {
        // Each instrument update kind follows the same pattern: no verification, just encode and
        // offer, so a full proxy surfaces here as ServiceOverloadException.
        offer(update, BondUpdateEncoder.INSTANCE);
    }

    public void onCfdUpdate(CfdUpdate update) {
        offer(update, CfdUpdateEncoder.INSTANCE);
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
        offer(update, CurrencyUpdateEncoder.INSTANCE);
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
        offer(update, CustomInstrumentUpdateEncoder.INSTANCE);
    }

    @Override
    public void onEquityUpdate(EquityUpdate update) {
        offer(update, EquityUpdateEncoder.INSTANCE);
    }

    @Override
    public void onEtfUpdate(EtfUpdate update) {
        offer(update, EtfUpdateEncoder.INSTANCE);
    }

    @Override
    public void onFutureUpdate(FutureUpdate update) {
        offer(update, FutureUpdateEncoder.INSTANCE);
    }

    @Override
    public void onIndexUpdate(IndexUpdate update) {
        offer(update, IndexUpdateEncoder.INSTANCE);
    }

    @Override
    public void onOptionUpdate(OptionUpdate update) {
        offer(update, OptionUpdateEncoder.INSTANCE);
    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {
        offer(update, SyntheticUpdateEncoder.INSTANCE);
    }

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        // verify runs before offer, so a request whose hasSequence() returns true throws
        // IllegalArgumentException and never reaches the proxy, while one returning false falls
        // through to offer. Swapping the two calls would publish the request before it is
        // rejected.
        verify(request);
        offer(request, OrderNewRequestEncoder.INSTANCE);
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        verify(request);
        offer(request, OrderCancelRequestEncoder.INSTANCE);
    }

    @Override
    public void onMassCancelOrderRequest(OrderMassCancelRequest request) {
        verify(request);
        offer(request, OrderMassCancelRequestEncoder.INSTANCE);
    }

    @Override
    public void onMassOrderStatusRequest(OrderMassStatusRequest request) {
        verify(request);
        offer(request, OrderMassStatusRequestEncoder.INSTANCE);
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        verify(request);
        offer(request, OrderReplaceRequestEncoder.INSTANCE);
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        verify(request);
        offer(request, OrderStatusRequestEncoder.INSTANCE);
    }

    @Override
    public void onDiscardOrderRequest(OrderDiscardRequest request) {
        // Unlike the surrounding order requests, discard requests are offered without verify, so a
        // preset sequence passes through to the proxy.
        offer(request, OrderDiscardRequestEncoder.INSTANCE);
    }

    @Override
    public void onOrderListRequest(OrderListRequest request) {
        verify(request);
        // Query requests such as mass status and order list are checked too, so every Order
        // request handler here except discard requires a message without a sequence.
        offer(request, OrderListRequestEncoder.INSTANCE);
    }

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        // Order lifecycle events are checked the same way as requests. Passing them to verify
        // means each of these event types must be a TradeApiMessage for this to compile.
        verify(event);
        offer(event, OrderPendingNewEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        verify(event);
        offer(event, OrderNewEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        verify(event);
        offer(event, OrderRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        verify(event);
        offer(event, OrderPendingCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        verify(event);
        offer(event, OrderCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        // Cancel-reject events skip verify, making this the only order event handler here that
        // forwards a message even when its sequence is set.
        offer(event, OrderCancelRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        verify(event);
        offer(event, OrderPendingReplaceEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        verify(event);
        offer(event, OrderReplaceEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        verify(event);
        offer(event, OrderReplaceRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        verify(event);
        offer(event, OrderTradeReportEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        verify(event);
        offer(event, OrderTradeCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        verify(event);
        offer(event, OrderTradeCorrectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        verify(event);
        offer(event, OrderStatusEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        verify(event);
        offer(event, OrderRestateEventEncoder.INSTANCE);
    }

    @Override
    public void onPositionRequest(PositionRequest request) {
        // Position messages go straight to offer, with no sequence check.
        offer(request, PositionRequestEncoder.INSTANCE);
    }

    @Override
    public void onPositionSnapshot(PositionSnapshot snapshot) {
        offer(snapshot, PositionSnapshotEncoder.INSTANCE);
    }

    /**
     * The throws clause is informational. offer throws ServiceOverloadException without declaring
     * it, so the exception must be unchecked, and the other handlers can throw it too.
     */
    @Override
    public void onPositionReset(PositionResetRequest request) throws ServiceOverloadException {
        offer(request, PositionResetRequestEncoder.INSTANCE);
    }

    @Override
    public void onKillSwitchRequest(KillSwitchRequest request) {
        // Kill-switch and risk messages are forwarded the same way. A rejected offer throws, so a
        // caller can treat the request as handed to the proxy only when this returns normally.
        offer(request, KillSwitchRequestEncoder.INSTANCE);
    }

    @Override
    public void onKillSwitchEvent(KillSwitchEvent event) {
        offer(event, KillSwitchEventEncoder.INSTANCE);
    }

    @Override
    public void onServiceListRequest(ServiceListRequest request) {
        offer(request, ServiceListRequestEncoder.INSTANCE);
    }

    @Override
    public void onRiskUpdateRequest(RiskUpdateRequest request) {
        offer(request, RiskUpdateRequestEncoder.INSTANCE);
    }

    @Override
    public void onRiskUpdateResponse(RiskUpdateResponse response) {
        offer(response, RiskUpdateResponseEncoder.INSTANCE);
    }

    @Override
    public void onRiskTableSnapshotRequest(RiskTableSnapshotRequest request) {
        offer(request, RiskTableSnapshotRequestEncoder.INSTANCE);
    }

    @Override
    public void onRiskTableSnapshotResponse(RiskTableSnapshotResponse response) {
        offer(response, RiskTableSnapshotResponseEncoder.INSTANCE);
    }

    @Override
    public void onServiceKillSwitchRequest(ServiceKillSwitchRequest request) {
        offer(request, ServiceKillSwitchRequestEncoder.INSTANCE);
    }

    @Override
    public void onBinaryMessage(BinaryMessage request) {
        // Binary payloads are forwarded as they are, and their size comes from
        // BinaryMessageEncoder like every other type.
        offer(request, BinaryMessageEncoder.INSTANCE);
    }

    /**
     * Guards the sequence field, which the thrown message calls a system field, so callers must
     * leave it unset. The check only reads hasSequence and does not modify the message. The
     * exception text embeds the message's string form.
     */
    protected static void verify(TradeApiMessage message) {
        if (message.hasSequence()) {
            throw new IllegalArgumentException("Message contains system field \"sequence\": " + message);
        }
    }

    /**
     * The shared type parameter ties M to a matching MonoEncoder, so pairing a message with an
     * encoder of another type fails to compile. Because the method is final, subclasses cannot
     * change this path to the proxy.
     */
    protected final <M> void offer(final M message, final MonoEncoder<M> encoder) {
        // The type id and length are taken from the encoder before the offer, so the proxy
        // receives both together with the unencoded message and the encoder to use.
        final int messageType = encoder.getMessageType();
        // The size is computed for this specific message instance, not looked up per type.
        final int messageLength = encoder.size(message);

        // A false result is the only failure signal checked. Nothing is retried here, so any retry
        // belongs to the caller.
        boolean success = proxy.offer(messageType, messageLength, message, encoder);

        if (!success) {
            // The same preallocated instance is thrown on every overload, so no exception is
            // allocated per failure. Any stack trace it carries was captured when the instance was
            // created, not at this throw.
            throw ServiceOverloadException.INSTANCE;
        }
    }

}
