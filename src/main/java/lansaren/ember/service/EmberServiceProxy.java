/*
 * Sends Ember service traffic over a ServiceProxy: each handler hands its message, the matching
 * encoder singleton and a window limit to the inherited publish or offer. Requests for new,
 * replace, cancel, mass cancel and status of orders can first pass through an optional
 * OrderRequestTransformer, and only when the request is the mutable subtype. Built with an engine,
 * it registers an EmberSelfProxy over the same ServiceProxy with that engine and takes the
 * engine's readiness counter; built without one, readiness is a no-op counter or one a subclass
 * supplies. Views made by viewOf share the proxy and readiness counter, and close() waits up to
 * the configured timeout.
 */
package lansaren.ember.service;

import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownRequestEncoder;
import lansaren.anvil.message.ShutdownResponse;
import lansaren.anvil.message.ShutdownResponseEncoder;
import lansaren.anvil.service.ReliableServiceProxy;
import lansaren.anvil.service.proxy.ServiceOverloadException;
import lansaren.anvil.service.proxy.ServiceProxy;
import lansaren.anvil.util.annotation.Duration;
import lansaren.anvil.util.counter.Counter;
import lansaren.anvil.util.counter.NoOpCounter;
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
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderMassCancelRequest;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderStatusRequest;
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
import lansaren.ember.service.engine.EmberEngine;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Each on... method fixes three things per message type: an encoder, a window limit, and whether
 * it goes through publish or offer, so a new message type needs a handler that picks all three.
 */
public class EmberServiceProxy extends ReliableServiceProxy implements EmberService
{
    /**
     * Readiness is the engine's counter, NoOpCounter.INSTANCE or a subclass-supplied counter,
     * depending on the constructor; viewOf passes this same object to every view it builds.
     */
    protected final Counter readiness;

    /**
     * Held in milliseconds, since close() pairs it with TimeUnit.MILLISECONDS; every constructor
     * except the four-argument one sets 60000.
     */
    @Duration
    protected final long closeTimeout;

    /**
     * Null turns request rewriting off; each order-request handler checks it on every call.
     */
    @Nullable
    private final OrderRequestTransformer transformer;

    public EmberServiceProxy(
        final ServiceProxy proxy,
        final EmberEngine engine)
    {
        // Default close timeout is TimeUnit.MINUTES.toMillis(1) = 60000 ms, and with no
        // transformer order requests go out exactly as received.
        this(proxy, engine, TimeUnit.MINUTES.toMillis(1), null);
    }

    public EmberServiceProxy(
        final ServiceProxy proxy,
        final EmberEngine engine,
        @Duration final long closeTimeout,
        @Nullable final OrderRequestTransformer transformer)
    {
        // The base is given EMBER_ID and the name "EMBER", the same values the protected
        // constructor passes.
        super(EMBER_ID, "EMBER", proxy);
        // The self proxy wraps the same ServiceProxy as this instance, so traffic the engine sends
        // through it uses the same transport.
        EmberSelfProxy self = new EmberSelfProxy(proxy);
        // The engine is dereferenced here and on the next line, so it must be non-null;
        // registration happens during construction, before this object is fully set up.
        engine.setSelfProxy(self);
        // Readiness is whatever counter object the engine returns, so views built later share it
        // with the engine.
        this.readiness = engine.getReadinessCounter();
        this.closeTimeout = closeTimeout;
        this.transformer = transformer;
    }

    public EmberServiceProxy(final ServiceProxy proxy)
    {
        // For use without an engine: no self proxy is registered and readiness counts nothing.
        this(proxy, NoOpCounter.INSTANCE);
    }

    /**
     * Lets a subclass supply its own readiness counter with no engine; close timeout is fixed at
     * one minute and no transformer is set.
     */
    protected EmberServiceProxy(final ServiceProxy proxy, final Counter readiness)
    {
        super(EMBER_ID, "EMBER", proxy);
        this.readiness = readiness;
        this.closeTimeout = TimeUnit.MINUTES.toMillis(1);
        this.transformer = null;
    }

    public long term()
    {
        // Returns the underlying proxy's term as is; nothing is cached in this class.
        return proxy.term();
    }

    public ServiceProxy proxy()
    {
        return this.proxy;
    }

    @Override
    public void close()
    {
        // With the default timeout this calls the inherited close(60000, MILLISECONDS), a
        // one-minute limit.
        close(closeTimeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onShutdownRequest(final ShutdownRequest request)
    {
        // Shutdown request and response pass p7of8WindowLimit, while most other messages in this
        // class pass p6of8WindowLimit.
        publish(request, ShutdownRequestEncoder.INSTANCE, p7of8WindowLimit);
    }

    @Override
    public void onShutdownResponse(final ShutdownResponse response)
    {
        publish(response, ShutdownResponseEncoder.INSTANCE, p7of8WindowLimit);
    }

    @Override
    public void onSessionStatusEvent(final SessionStatusEvent event)
    {
        // Session status and every instrument update below are published with p6of8WindowLimit and
        // no transformer step.
        publish(event, SessionStatusEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onBondUpdate(final BondUpdate update)
    {
        publish(update, BondUpdateEncoder.INSTANCE, p6of8WindowLimit);
    }

    public void onCfdUpdate(CfdUpdate update) {
        // Same path as the other instrument updates, with CfdUpdateEncoder.
        publish(update, CfdUpdateEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onCurrencyUpdate(final CurrencyUpdate update)
    {
        publish(update, CurrencyUpdateEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onCustomInstrumentUpdate(final CustomInstrumentUpdate update)
    {
        publish(update, CustomInstrumentUpdateEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onEquityUpdate(final EquityUpdate update)
    {
        publish(update, EquityUpdateEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onEtfUpdate(final EtfUpdate update)
    {
        publish(update, EtfUpdateEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onFutureUpdate(final FutureUpdate update)
    {
        publish(update, FutureUpdateEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onIndexUpdate(final IndexUpdate update)
    {
        publish(update, IndexUpdateEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOptionUpdate(final OptionUpdate update)
    {
        publish(update, OptionUpdateEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onSyntheticUpdate(final SyntheticUpdate update)
    {
        publish(update, SyntheticUpdateEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onNewOrderRequest(final OrderNewRequest request)
    {
        // The transformer gets the very object the caller passed, so any edit it makes is what
        // gets encoded and is also visible to the caller afterwards; a request that is not a
        // MutableOrderNewRequest skips it and is sent unchanged.
        if (transformer != null && request instanceof MutableOrderNewRequest) {
            transformer.onNewOrderRequest((MutableOrderNewRequest) request);
        }
        // Order requests go through offer rather than publish, with p5of8WindowLimit for new
        // orders.
        offer(request, OrderNewRequestEncoder.INSTANCE, p5of8WindowLimit);
    }

    @Override
    public void onReplaceOrderRequest(final OrderReplaceRequest request)
    {
        // Same rule as new orders: runs only when a transformer is set and the request is the
        // mutable replace type, before encoding.
        if (transformer != null && request instanceof MutableOrderReplaceRequest) {
            transformer.onReplaceOrderRequest((MutableOrderReplaceRequest) request);
        }
        offer(request, OrderReplaceRequestEncoder.INSTANCE, p5of8WindowLimit);
    }

    @Override
    public void onCancelOrderRequest(final OrderCancelRequest request)
    {
        // Transformation again precedes offer, so the cancel that is sent carries any changes the
        // transformer made.
        if (transformer != null && request instanceof MutableOrderCancelRequest) {
            transformer.onCancelOrderRequest((MutableOrderCancelRequest) request);
        }
        // Cancel passes p6of8WindowLimit, while new, replace, mass cancel and status requests pass
        // p5of8WindowLimit.
        offer(request, OrderCancelRequestEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onMassCancelOrderRequest(final OrderMassCancelRequest request)
    {
        // Mass cancel follows the same check-then-transform rule, keyed on
        // MutableOrderMassCancelRequest.
        if (transformer != null && request instanceof MutableOrderMassCancelRequest) {
            transformer.onMassCancelOrderRequest((MutableOrderMassCancelRequest) request);
        }
        offer(request, OrderMassCancelRequestEncoder.INSTANCE, p5of8WindowLimit);
    }

    @Override
    public void onOrderStatusRequest(final OrderStatusRequest request)
    {
        // Status requests are transformed only in their mutable form, like the others above.
        if (transformer != null && request instanceof MutableOrderStatusRequest) {
            transformer.onOrderStatusRequest((MutableOrderStatusRequest) request);
        }
        offer(request, OrderStatusRequestEncoder.INSTANCE, p5of8WindowLimit);
    }

    @Override
    public void onMassOrderStatusRequest(final OrderMassStatusRequest request)
    {
        // No transformer step here, and this is the only handler in the class that passes
        // p4of8WindowLimit.
        offer(request, OrderMassStatusRequestEncoder.INSTANCE, p4of8WindowLimit);
    }

    @Override
    public void onDiscardOrderRequest(final OrderDiscardRequest request)
    {
        // Discard requests use offer with p6of8WindowLimit and are never passed to the
        // transformer.
        offer(request, OrderDiscardRequestEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderListRequest(final OrderListRequest request)
    {
        // Order list requests use offer with p5of8WindowLimit and no transformer.
        offer(request, OrderListRequestEncoder.INSTANCE, p5of8WindowLimit);
    }

    @Override
    public void onOrderPendingNewEvent(final OrderPendingNewEvent event)
    {
        // Every order lifecycle event from here to onOrderRestateEvent is published with its own
        // encoder and p6of8WindowLimit, with no transformation.
        publish(event, OrderPendingNewEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderNewEvent(final OrderNewEvent event)
    {
        publish(event, OrderNewEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderRejectEvent(final OrderRejectEvent event)
    {
        publish(event, OrderRejectEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderPendingCancelEvent(final OrderPendingCancelEvent event)
    {
        publish(event, OrderPendingCancelEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderCancelEvent(final OrderCancelEvent event)
    {
        publish(event, OrderCancelEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderCancelRejectEvent(final OrderCancelRejectEvent event)
    {
        publish(event, OrderCancelRejectEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderPendingReplaceEvent(final OrderPendingReplaceEvent event)
    {
        publish(event, OrderPendingReplaceEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderReplaceEvent(final OrderReplaceEvent event)
    {
        publish(event, OrderReplaceEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderReplaceRejectEvent(final OrderReplaceRejectEvent event)
    {
        publish(event, OrderReplaceRejectEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderTradeReportEvent(final OrderTradeReportEvent event)
    {
        publish(event, OrderTradeReportEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderTradeCancelEvent(final OrderTradeCancelEvent event)
    {
        publish(event, OrderTradeCancelEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderTradeCorrectEvent(final OrderTradeCorrectEvent event)
    {
        publish(event, OrderTradeCorrectEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderStatusEvent(final OrderStatusEvent event)
    {
        publish(event, OrderStatusEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderRestateEvent(final OrderRestateEvent event)
    {
        publish(event, OrderRestateEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onPositionRequest(final PositionRequest request)
    {
        // Position requests go through offer with p5of8WindowLimit, as order requests do, while
        // position snapshots and resets below use publish.
        offer(request, PositionRequestEncoder.INSTANCE, p5of8WindowLimit);
    }

    @Override
    public void onPositionSnapshot(final PositionSnapshot snapshot)
    {
        publish(snapshot, PositionSnapshotEncoder.INSTANCE, p6of8WindowLimit);
    }

    /**
     * Unlike the other handlers, this one declares ServiceOverloadException; its body still
     * publishes with p6of8WindowLimit like its neighbours.
     */
    @Override
    public void onPositionReset(PositionResetRequest request)
        throws ServiceOverloadException
    {
        publish(request, PositionResetRequestEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onKillSwitchRequest(final KillSwitchRequest request)
    {
        // Kill switch, service list, risk, service kill switch and binary messages from here to
        // the end are all published with p6of8WindowLimit.
        publish(request, KillSwitchRequestEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onKillSwitchEvent(final KillSwitchEvent event)
    {
        publish(event, KillSwitchEventEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onServiceListRequest(final ServiceListRequest request)
    {
        publish(request, ServiceListRequestEncoder.INSTANCE, p6of8WindowLimit);
    }


    @Override
    public void onRiskUpdateRequest(final RiskUpdateRequest request)
    {
        publish(request, RiskUpdateRequestEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onRiskUpdateResponse(final RiskUpdateResponse response)
    {
        publish(response, RiskUpdateResponseEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onRiskTableSnapshotRequest(final RiskTableSnapshotRequest request)
    {
        publish(request, RiskTableSnapshotRequestEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onRiskTableSnapshotResponse(final RiskTableSnapshotResponse response)
    {
        publish(response, RiskTableSnapshotResponseEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onServiceKillSwitchRequest(final ServiceKillSwitchRequest request)
    {
        publish(request, ServiceKillSwitchRequestEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onBinaryMessage(final BinaryMessage request)
    {
        // The BinaryMessage is published as received through BinaryMessageEncoder, with no type
        // check or transformation.
        publish(request, BinaryMessageEncoder.INSTANCE, p6of8WindowLimit);
    }

    public EmberServiceProxyView viewOf(final Counter failedOffers, final Counter succeededOffers)
    {
        // Each call builds a fresh view over the same ServiceProxy and readiness counter, so views
        // share transport and readiness but record failed and succeeded offers in the counters the
        // caller supplies.
        return new EmberServiceProxyView(proxy, readiness, failedOffers, succeededOffers);
    }
}
