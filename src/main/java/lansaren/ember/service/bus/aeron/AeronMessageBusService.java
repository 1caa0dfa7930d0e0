/*
 * Connects the node to an Aeron message bus: events and responses raised locally are published
 * through the sender, and inbound bus messages are read by the receiver. The receiver runs under a
 * WorkerRunner built from the given thread factory and idle strategy. Nothing is opened in open().
 * Both sides are opened only when a node status event reports LEADER. Every outbound handler and
 * the shutdown handler check the stored status and do nothing unless it is LEADER. A shutdown
 * request goes to the receiver, which stops and replies. close shuts down the receiver's runner
 * first and then the sender.
 */
package lansaren.ember.service.bus.aeron;

import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.service.AbstractService;
import lansaren.anvil.service.proxy.ServiceProxy;
import lansaren.anvil.util.CloseHelper;
import lansaren.anvil.util.LoggingExceptionHandler;
import lansaren.anvil.util.concurrent.WorkerRunner;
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
import lansaren.ember.service.Ember;
import lansaren.ember.service.bus.MessageBusService;

import io.aeron.Aeron;

import java.util.concurrent.ThreadFactory;

public class AeronMessageBusService extends AbstractService implements MessageBusService {

    private final AeronMessageBusSender sender;
    private final AeronMessageReceiver receiver;
    private final WorkerRunner receiverRunner;

    /**
     * Starts at BOOTSTRAP, so all events are dropped until a NodeStatusEvent reports LEADER; each
     * status event overwrites it.
     */
    private NodeStatus nodeStatus = NodeStatus.BOOTSTRAP;

    public AeronMessageBusService(Aeron aeron, String publicationChannel, int publicationStream,
                                  String subscriptionChannel, int subscriptionStream,
                                  ServiceProxy proxy, Ember ember, CounterFactory counterFactory,
                                  ThreadFactory threadFactory, IdleStrategy idleStrategy)
    {
        super(ID, "MSGBUS");
        // The ProxyFailedOffers counter is handed to the sender, which bumps it on every
        // back-pressured retry of a publish.
        sender = new AeronMessageBusSender(aeron, publicationChannel, publicationStream, counterFactory.newCounter("ProxyFailedOffers"));
        // ember is passed where the receiver expects a ShutdownResponseHandler, so the receiver's
        // shutdown reply goes back to it.
        receiver = new AeronMessageReceiver(aeron, subscriptionChannel, subscriptionStream, proxy, ember);
        // The receiver's work loop runs inside this runner, and exceptions it raises are passed to
        // a LoggingExceptionHandler that writes to this service's log.
        receiverRunner = new WorkerRunner(threadFactory, receiver, idleStrategy, new LoggingExceptionHandler(LOG));
    }

    /**
     * Left empty because both the publication and the receiver's worker are opened only once this
     * node becomes leader.
     */
    @Override
    public void open() {}

    public void close() {
        // The runner is closed before the sender, so inbound polling stops before the outbound
        // publication is released.
        CloseHelper.close(receiverRunner, sender);
    }

    // EMBER MESSAGE HANDLERS

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        // Stored for every status, not only LEADER, so a later non-leader status makes every
        // handler below drop its messages again.
        nodeStatus = event.getNodeStatus();
        // Only the leader node publishes to and receives from the bus
        if (nodeStatus == NodeStatus.LEADER) {
            // Sender is opened before the receiver runner; if opening the publication fails, the
            // sender only enters skipping mode and the receiver is still started.
            sender.open();
            receiverRunner.open();
        }
    }

    @Override
    public void onShutdownRequest(ShutdownRequest request) {
        // On a non-leader node the receiver never sees the request, so its shutdown flag stays
        // false and its close sends no ShutdownResponse.
        if (nodeStatus == NodeStatus.LEADER)
            receiver.onShutdownRequest(request);
    }

    @Override
    public void onSessionStatusEvent(SessionStatusEvent event) {
        // Each outbound handler pairs its message with that type's encoder singleton, which
        // supplies the message type for the header and the encoded size the sender uses to choose
        // its path.
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, SessionStatusEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        // Like every handler here, publishing is synchronous on the caller's thread and can spin
        // inside the sender while the publication is back-pressured.
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, OrderPendingNewEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, OrderNewEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, OrderRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, OrderPendingCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, OrderCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, OrderCancelRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, OrderPendingReplaceEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        // An encoding or offer failure inside the sender is caught there, so this handler never
        // throws, but all later publishes from this service are silently skipped.
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, OrderReplaceEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, OrderReplaceRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, OrderTradeReportEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, OrderTradeCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, OrderTradeCorrectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, OrderStatusEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, OrderRestateEventEncoder.INSTANCE);
    }

    @Override
    public void onPositionReport(PositionReport response) {
        // Position reports are forwarded the same way as order events; only the encoder differs.
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(response, PositionReportEncoder.INSTANCE);
    }

    @Override
    public void onKillSwitchEvent(KillSwitchEvent event) {
        // Kill switch events are published to the bus only while this node is leader, as with
        // every outbound event.
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(event, KillSwitchEventEncoder.INSTANCE);
    }

    // RISK MESSAGE HANDLERS

    @Override
    public void onRiskUpdateResponse(RiskUpdateResponse response) {
        // Risk responses follow the same leader-only rule as the order events above.
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(response, RiskUpdateResponseEncoder.INSTANCE);
    }

    @Override
    public void onRiskTableSnapshotResponse(RiskTableSnapshotResponse response) {
        // A snapshot whose encoded size exceeds the publication's max message length makes the
        // sender throw, which switches it to skipping mode.
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(response, RiskTableSnapshotResponseEncoder.INSTANCE);
    }

    // SERVICE MESSAGE HANDLERS

    @Override
    public void onServiceListResponse(ServiceListResponse response) {
        // Service list responses are published the same way as every other outbound message.
        if (nodeStatus == NodeStatus.LEADER)
            sender.publish(response, ServiceListResponseEncoder.INSTANCE);
    }

}
