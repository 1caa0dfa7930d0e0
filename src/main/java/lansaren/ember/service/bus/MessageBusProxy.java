/*
 * Implements MessageBusService as a sender: each handler method pairs its message with the
 * matching encoder's INSTANCE and hands both to publish. The constructor gives a
 * QueuedServiceProxy the RingBuffer together with a MessageBusWorker built on that same queue.
 * That worker's MessageBusInvoker turns message types back into calls on the target service.
 * publish is overridden so that nothing is sent unless the inherited isLeader flag is true.
 */
package lansaren.ember.service.bus;

import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownRequestEncoder;
import lansaren.anvil.service.ReliableServiceProxy;
import lansaren.anvil.service.proxy.queued.QueuedServiceProxy;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.risk.KillSwitchEventEncoder;
import lansaren.ember.message.risk.RiskTableSnapshotResponse;
import lansaren.ember.message.risk.RiskTableSnapshotResponseEncoder;
import lansaren.ember.message.risk.RiskUpdateResponse;
import lansaren.ember.message.risk.RiskUpdateResponseEncoder;
import lansaren.ember.message.service.ServiceListResponse;
import lansaren.ember.message.service.ServiceListResponseEncoder;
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

public class MessageBusProxy extends ReliableServiceProxy implements MessageBusService {

    /**
     * Takes its id and name from target, so the proxy passes the same identity to its base as the
     * service it fronts. The same RingBuffer instance is passed to both QueuedServiceProxy and
     * MessageBusWorker. Two counters, InboundFailedOffers and InboundSucceededOffers, are created
     * from counterFactory on every construction. threadFactory and idleStrategy go to
     * QueuedServiceProxy as given.
     */
    public MessageBusProxy(MessageBusService target, RingBuffer queue, ThreadFactory threadFactory, IdleStrategy idleStrategy, CounterFactory counterFactory) {
        super(target.getId(), target.getName(), new QueuedServiceProxy(queue, new MessageBusWorker(target, queue), threadFactory, idleStrategy,
                counterFactory.newCounter("InboundFailedOffers"), counterFactory.newCounter("InboundSucceededOffers")));
    }

    /**
     * Every handler below follows this pattern: the message object is passed as is with its
     * encoder's INSTANCE. A new handler added to MessageBusService needs a method here with its
     * encoder and a matching case in MessageBusInvoker. Without that case the message reaches the
     * invoker's default branch.
     */
    @Override
    public void onShutdownRequest(ShutdownRequest request) {
        publish(request, ShutdownRequestEncoder.INSTANCE);
    }

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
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
    public void onSessionStatusEvent(SessionStatusEvent event) {
        publish(event, SessionStatusEventEncoder.INSTANCE);
    }

    /**
     * Position, risk and service list responses use the same publish path as the order events, so
     * the leader check applies to them too.
     */
    @Override
    public void onPositionReport(PositionReport response) {
        publish(response, PositionReportEncoder.INSTANCE);
    }

    @Override
    public void onRiskUpdateResponse(RiskUpdateResponse response) {
        publish(response, RiskUpdateResponseEncoder.INSTANCE);
    }

    @Override
    public void onRiskTableSnapshotResponse(RiskTableSnapshotResponse response) {
        publish(response, RiskTableSnapshotResponseEncoder.INSTANCE);
    }

    @Override
    public void onKillSwitchEvent(KillSwitchEvent event) {
        publish(event, KillSwitchEventEncoder.INSTANCE);
    }

    @Override
    public void onServiceListResponse(ServiceListResponse response) {
        publish(response, ServiceListResponseEncoder.INSTANCE);
    }

    /**
     * The single gate for all twenty-one outgoing messages, since every handler above calls it.
     */
    @Override
    protected <M> void publish(M event, MonoEncoder<M> encoder) {
        // isLeader is read once per call, so each message is sent or skipped by its value at that
        // moment. When it is false the method returns without encoding or publishing and gives no
        // sign of this to the caller.
        if (isLeader) {
            super.publish(event, encoder);
        }
    }
}
