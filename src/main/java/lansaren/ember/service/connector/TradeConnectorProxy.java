/*
 * Wraps a TradeConnector so that calls made on this proxy are written into a ring buffer and
 * handled later by a worker against the real target. The public constructor builds the worker,
 * choosing the controllable variant when the target supports it. It wraps that worker in a
 * QueuedServiceProxy with two offer counters and hands the result to ReliableServiceProxy. The
 * four order requests go through offer, each with its own window-limit field. Shutdown, order
 * events and instrument updates all go through publish with the matching encoder singleton.
 */
package lansaren.ember.service.connector;

import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownRequestEncoder;
import lansaren.anvil.service.ReliableServiceProxy;
import lansaren.anvil.service.proxy.queued.QueuedServiceProxy;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.anvil.util.counter.Counter;
import lansaren.anvil.util.counter.CounterFactory;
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

import java.util.concurrent.ThreadFactory;

public class TradeConnectorProxy extends ReliableServiceProxy implements TradeConnector {

    /**
     * Only stored and returned by isDMA(); no routing in this class depends on it.
     */
    private final boolean isDMA;
    /**
     * The same worker instance that was given to the QueuedServiceProxy, kept so callers and
     * subclasses can reach it through getWorker().
     */
    protected final TradeConnectorWorker worker;

    /**
     * The proxy takes its id and name from the target, so it reports the same identity as the
     * connector it wraps. Each proxy gets its own "InboundFailedOffers" and
     * "InboundSucceededOffers" counters from the factory.
     */
    public TradeConnectorProxy(TradeConnector target, RingBuffer queue, ThreadFactory threadFactory, IdleStrategy idleStrategy, CounterFactory counterFactory, boolean isDMA) {
        // The worker has to exist before super runs and is needed twice, for the field and for the
        // QueuedServiceProxy. So it is built by a static helper inside the this(...) call and
        // passed to the private constructor as a parameter. The same queue goes to the worker and
        // to the QueuedServiceProxy, so both operate on one buffer.
        this(target.getId(), target.getName(),
                createTradeConnectorWorker(target, queue),
                queue,
                threadFactory, idleStrategy,
                counterFactory.newCounter("InboundFailedOffers"),
                counterFactory.newCounter("InboundSucceededOffers"), isDMA);
    }

    private TradeConnectorProxy(long id, String name, TradeConnectorWorker worker, RingBuffer queue, ThreadFactory threadFactory, IdleStrategy idleStrategy, Counter failedOffers, Counter succeededOffers, boolean isDMA) {
        // All delegation in ReliableServiceProxy goes through this QueuedServiceProxy, which owns
        // the queue, thread factory, idle strategy and both counters.
        super(id, name, new QueuedServiceProxy(queue, worker, threadFactory, idleStrategy, failedOffers, succeededOffers));
        this.worker = worker;
        this.isDMA = isDMA;
    }

    public TradeConnectorWorker getWorker() {
        return worker;
    }

    @Override
    public void onShutdownRequest(ShutdownRequest request) {
        // Shutdown goes through publish, like the events, rather than through offer with a window
        // limit like the order requests.
        publish(request, ShutdownRequestEncoder.INSTANCE);
    }

    @Override
    public void onNewOrderRequest(final OrderNewRequest request) {
        // New-order requests are offered with p4of8WindowLimit. Replace, cancel and status
        // requests below use p5of8WindowLimit, p6of8WindowLimit and p7of8WindowLimit in turn, so
        // each request kind is checked against a different limit.
        offer(request, OrderNewRequestEncoder.INSTANCE, p4of8WindowLimit);
    }

    @Override
    public void onReplaceOrderRequest(final OrderReplaceRequest request) {
        // Same offer path as new orders, differing only in encoder and in the limit field passed.
        offer(request, OrderReplaceRequestEncoder.INSTANCE, p5of8WindowLimit);
    }

    @Override
    public void onCancelOrderRequest(final OrderCancelRequest request) {
        // Cancel requests are offered with p6of8WindowLimit.
        offer(request, OrderCancelRequestEncoder.INSTANCE, p6of8WindowLimit);
    }

    @Override
    public void onOrderStatusRequest(final OrderStatusRequest request) {
        // Status requests are offered with p7of8WindowLimit, the last of the four request limits
        // used here.
        offer(request, OrderStatusRequestEncoder.INSTANCE, p7of8WindowLimit);
    }

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        // Order events are never offered with a window limit; every event handler from here on
        // calls publish with its own encoder.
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
        // Trade report, trade cancel and trade correct events follow the same publish path as
        // every other order event.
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
    public void onBondUpdate(BondUpdate update) {
        // Instrument updates go through publish as well, one encoder per instrument type.
        publish(update, BondUpdateEncoder.INSTANCE);
    }

    public void onCfdUpdate(CfdUpdate update) {
        publish(update, CfdUpdateEncoder.INSTANCE);
    }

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

    /**
     * The choice is made once, when the proxy is built. A target implementing
     * TradeConnectorControllable gets the controllable worker, which receives the same object
     * twice: as the connector and cast to the controllable interface. Any other target gets a
     * plain TradeConnectorWorker.
     */
    private static TradeConnectorWorker createTradeConnectorWorker(TradeConnector target, RingBuffer queue) {
        return target instanceof TradeConnectorControllable
                ? new TradeConnectorControllableWorker(target, (TradeConnectorControllable) target, queue)
                : new TradeConnectorWorker(target, queue);
    }

    public boolean isDMA() {
        return isDMA;
    }

    @Override
    public String toString() {
        // Uses the name inherited from the superclass, which the constructor took from the target.
        return "ConnectorProxy for " + name;
    }
}
