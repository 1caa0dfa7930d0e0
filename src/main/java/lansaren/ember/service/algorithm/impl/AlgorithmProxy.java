/*
 * Stands in for an Algorithm: every callback passes its argument, with the encoder singleton for
 * that message type, to the inherited publish or offer method. The base class is given a
 * QueuedServiceProxy built over the supplied RingBuffer, Worker, ThreadFactory and IdleStrategy,
 * so messages travel through that buffer to whatever worker drains it, such as AlgorithmWorker,
 * which dispatches them to the real algorithm through an AlgorithmInvoker. The four order requests
 * go through offer with a window limit field, all other messages through publish, and raw market
 * messages are refused.
 */
package lansaren.ember.service.algorithm.impl;

import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownRequestEncoder;
import lansaren.anvil.service.ReliableServiceProxy;
import lansaren.anvil.service.proxy.queued.QueuedServiceProxy;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.anvil.util.concurrent.Worker;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.risk.KillSwitchEventEncoder;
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
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.qsrv.hf.pub.InstrumentMessage;

import java.util.concurrent.ThreadFactory;

/**
 * Implements Algorithm itself, so it can be handed to any code that expects an algorithm. The id
 * and the name used in toString are held by ReliableServiceProxy, and this class adds only the two
 * flags below.
 */
public final class AlgorithmProxy extends ReliableServiceProxy implements Algorithm {
    /**
     * Set once in the constructor and only read back through isDMA(). Nothing in this class uses
     * it to route or filter messages.
     */
    private final boolean   isDMA;
    /**
     * Fixed at construction like isDMA, and only read through its getter.
     */
    private final boolean   isSystemAlgo;

    /**
     * Each construction creates two counters, InboundFailedOffers and InboundSucceededOffers, from
     * the factory and gives them to the QueuedServiceProxy. The queue, worker, thread factory and
     * idle strategy are passed through unchanged.
     */
    public AlgorithmProxy(@Alphanumeric long id, String name, RingBuffer queue, Worker worker, ThreadFactory threadFactory, IdleStrategy idleStrategy, CounterFactory counterFactory, boolean isDMA, boolean isSystemAlgo) {
        super(id, name, new QueuedServiceProxy(queue, worker, threadFactory, idleStrategy, counterFactory.newCounter("InboundFailedOffers"), counterFactory.newCounter("InboundSucceededOffers")));
        this.isDMA = isDMA;
        this.isSystemAlgo = isSystemAlgo;
    }

    @Override
    public void onShutdownRequest(ShutdownRequest request) {
        // Sent with publish, like the events, and not with offer, so no window limit argument is
        // passed for a shutdown.
        publish(request, ShutdownRequestEncoder.INSTANCE);
    }

    @Override
    public void onSessionStatusEvent(SessionStatusEvent event) {
        // Session status changes take the same publish path as the order events further down.
        publish(event, SessionStatusEventEncoder.INSTANCE);
    }

    @Override
    public void onBondUpdate(BondUpdate update) {
        // Every instrument update, bond through synthetic, follows this pattern: the update and
        // the encoder for its own type go to publish. A new instrument type needs its own method
        // and matching encoder here.
        publish(update, BondUpdateEncoder.INSTANCE);
    }

    /**
     * Same publish pattern as the other instrument updates, with the CFD encoder.
     */
    public void onCfdUpdate(CfdUpdate update) { publish (update, CfdUpdateEncoder.INSTANCE); }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
        publish(update, CurrencyUpdateEncoder.INSTANCE);
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
        publish(update, CustomInstrumentUpdateEncoder.INSTANCE);
    }

    @Override
    public void onEquityUpdate(EquityUpdate update) {
        publish(update, EquityUpdateEncoder.INSTANCE);
    }

    @Override
    public void onEtfUpdate(EtfUpdate update) {
        publish(update, EtfUpdateEncoder.INSTANCE);
    }

    @Override
    public void onFutureUpdate(FutureUpdate update) {
        publish(update, FutureUpdateEncoder.INSTANCE);
    }

    @Override
    public void onIndexUpdate(IndexUpdate update) {
        publish(update, IndexUpdateEncoder.INSTANCE);
    }

    @Override
    public void onOptionUpdate(OptionUpdate update) {
        publish(update, OptionUpdateEncoder.INSTANCE);
    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {
        publish(update, SyntheticUpdateEncoder.INSTANCE);
    }

    @Override
    public void onMarketMessage(InstrumentMessage message) {
        // Any call throws UnsupportedOperationException, because market data is not carried by
        // this proxy. AlgorithmWorker instead polls its MarketSupplier with the algorithm as the
        // handler.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        // New order requests use offer rather than publish and pass p4of8WindowLimit, an inherited
        // field. Replace, cancel and status requests pass p5of8, p6of8 and p7of8 respectively, so
        // each request type has its own limit.
        offer(request, OrderNewRequestEncoder.INSTANCE, p4of8WindowLimit);
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        // Differs from the new-order path only in its encoder and in passing p5of8WindowLimit.
        offer(request, OrderReplaceRequestEncoder.INSTANCE, p5of8WindowLimit);
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        // Cancel requests pass p6of8WindowLimit to offer.
        offer(request, OrderCancelRequestEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        // Status requests pass p7of8WindowLimit, the last of the four limits used in this class.
        offer(request, OrderStatusRequestEncoder.INSTANCE, p7of8WindowLimit);
    }

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        // Order lifecycle events, from pending new through restate, go through publish with no
        // limit argument, unlike the four request methods above.
        publish(event, OrderPendingNewEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        publish(event, OrderNewEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        publish(event, OrderRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        publish(event, OrderPendingCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        publish(event, OrderCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        publish(event, OrderCancelRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        publish(event, OrderPendingReplaceEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        publish(event, OrderReplaceEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        publish(event, OrderReplaceRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        publish(event, OrderTradeReportEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        publish(event, OrderTradeCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        publish(event, OrderTradeCorrectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        publish(event, OrderStatusEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        publish(event, OrderRestateEventEncoder.INSTANCE);
    }

    @Override
    public void onBinaryMessage(BinaryMessage msg) {
        // Binary messages are published with their own encoder, like any other event.
        publish (msg, BinaryMessageEncoder.INSTANCE);
    }

    @Override
    public void onKillSwitchEvent(KillSwitchEvent event) {
        // Kill switch events also use plain publish, with no window limit argument.
        publish (event, KillSwitchEventEncoder.INSTANCE);
    }


    /**
     * Plain getter for the flag fixed at construction.
     */
    public boolean isDMA() {
        return isDMA;
    }

    /**
     * Plain getter for the flag fixed at construction.
     */
    public boolean isSystemAlgo() {
        return isSystemAlgo;
    }

    @Override
    public String toString() {
        // Built from the inherited name on each call.
        return "AlgorithmProxy for " + name;
    }
}
