/*
 * Turns each TradeGateway callback into a queued message. Every override hands its argument, with
 * the matching singleton encoder, to the publish method inherited from ReliableServiceProxy. The
 * constructor wires that base class to a QueuedServiceProxy whose TradeGatewayWorker is built on
 * the same RingBuffer and on the real target. Callers talk to this object, and the target is
 * reached through the queue rather than by a direct call. The proxy takes its id and name from the
 * target, and the queued proxy gets two counters for inbound offers that fail or succeed.
 */
package lansaren.ember.service.gateway.trade;

import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownRequestEncoder;
import lansaren.anvil.service.ReliableServiceProxy;
import lansaren.anvil.service.proxy.queued.QueuedServiceProxy;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelEventEncoder;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRejectEventEncoder;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderNewEventEncoder;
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
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderRestateEventEncoder;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusEventEncoder;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCancelEventEncoder;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEventEncoder;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.OrderTradeReportEventEncoder;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.SessionStatusEventEncoder;
import lansaren.ember.message.trade.oms.PositionReport;
import lansaren.ember.message.trade.oms.PositionReportEncoder;

import java.util.concurrent.ThreadFactory;

/**
 * Only shutdown, session status, the fourteen order events and position reports are overridden
 * here; any other TradeGateway method keeps whatever behaviour the base class or interface gives
 * it.
 */
public class TradeGatewayProxy extends ReliableServiceProxy implements TradeGateway {
    public TradeGatewayProxy(TradeGateway target, RingBuffer queue, ThreadFactory threadFactory, IdleStrategy idleStrategy, CounterFactory counterFactory) {
        // The proxy side and the TradeGatewayWorker both receive this one RingBuffer, so messages
        // published here land in the queue the worker is given. The counter names are fixed
        // strings, so two proxies built from one CounterFactory ask it for counters with the same
        // names.
        super(target.getId(), target.getName(), new QueuedServiceProxy(queue, new TradeGatewayWorker(target, queue), threadFactory, idleStrategy, counterFactory.newCounter("InboundFailedOffers"), counterFactory.newCounter("InboundSucceededOffers")));
    }

    @Override
    public void onShutdownRequest(ShutdownRequest request) {
        // The encoder singleton is cast to the raw MonoEncoder type so that one publish call shape
        // serves every message class. Each override must pair a message with its own encoder,
        // because the raw cast hides that pairing from the compiler's generic checks.
        publish(request, (MonoEncoder) ShutdownRequestEncoder.INSTANCE);
    }

    @Override
    public void onSessionStatusEvent(SessionStatusEvent event) {
        publish(event, (MonoEncoder) SessionStatusEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        publish(event, (MonoEncoder) OrderPendingNewEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        publish(event, (MonoEncoder) OrderNewEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        publish(event, (MonoEncoder) OrderRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        publish(event, (MonoEncoder) OrderPendingCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        publish(event, (MonoEncoder) OrderCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        publish(event, (MonoEncoder) OrderCancelRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        publish(event, (MonoEncoder) OrderPendingReplaceEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        publish(event, (MonoEncoder) OrderReplaceEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        publish(event, (MonoEncoder) OrderReplaceRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        publish(event, (MonoEncoder) OrderTradeReportEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        publish(event, (MonoEncoder) OrderTradeCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        publish(event, (MonoEncoder) OrderTradeCorrectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        publish(event, (MonoEncoder) OrderStatusEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        publish(event, (MonoEncoder) OrderRestateEventEncoder.INSTANCE);
    }

    @Override
    public void onPositionReport(PositionReport response) {
        // The parameter is named response, yet a PositionReport takes the same publish path as the
        // events above.
        publish(response, (MonoEncoder) PositionReportEncoder.INSTANCE);
    }

    @Override
    public String toString() {
        // The name here is the one the base class was given from target.getName() in the
        // constructor, so the text names the wrapped gateway.
        return "TradeGatewayProxy for " + name;
    }
}
