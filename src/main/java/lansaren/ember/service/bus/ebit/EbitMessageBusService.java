/*
 * Exposes a Gateway as the node's message bus service. Lifecycle callbacks for open, close, close
 * signalling and the work loop are forwarded to the gateway. The gateway is opened disabled and
 * turned on only when a node-status event reports LEADER. Outgoing order, trade, position,
 * session, risk, kill-switch and service-list messages all go through sendToSubscriptions, which
 * hands each one, with its type's shared encoder, to every session flagged as a subscription that
 * can currently send. A shutdown request installs a session-engine status listener and then asks
 * the gateway to close. When the engine reaches READY_TO_CLOSE, the listener passes a shutdown
 * response to the handler given at construction.
 */
package lansaren.ember.service.bus.ebit;

import lansaren.anvil.message.MutableShutdownResponse;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.service.ShutdownResponseHandler;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ebit.gateway.Gateway;
import lansaren.ebit.gateway.session.Session;
import lansaren.ebit.gateway.session.SessionEngineStatus;
import lansaren.ember.bus.client.ebit.EbitMessageBusProtocol;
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
import lansaren.ember.service.bus.MessageBusService;

import java.util.List;

public final class EbitMessageBusService implements MessageBusService, ServiceWorkerAware {

    private final Gateway gateway;
    /**
     * Used only by fireShutdownResponseWhenReadyToClose, to receive the response it builds.
     */
    private final ShutdownResponseHandler shutdownResponseHandler;

    public EbitMessageBusService(Gateway gateway, ShutdownResponseHandler shutdownResponseHandler) {
        this.gateway = gateway;
        this.shutdownResponseHandler = shutdownResponseHandler;
    }

    @Override
    public String getName() {
        return "MSGBUS";
    }

    @Override
    public long getId() {
        // ID is the MessageBusService constant, the same value stamped on the shutdown response,
        // so that response identifies this service.
        return ID;
    }

    @Override
    public void open() {
        // The gateway is opened first and then disabled, so after open() it exists but stays off;
        // onNodeStatusEvent is the only place in this class that enables it.
        gateway.onOpen();
        gateway.disable(); // enabled once this node becomes leader
    }

    public void close() {
        gateway.onClose();
    }

    @Override
    public void onCloseSignal() {
        // Begins the gateway's close; readyToClose below then reports whether the gateway has
        // finished closing.
        gateway.signalToClose();
    }

    @Override
    public boolean readyToClose() {
        return gateway.readyToClose();
    }

    @Override
    public int doFirst(int workDone) {
        // The result is the work count reported by the gateway for this pass.
        return gateway.doWork();
    }

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        // Only LEADER enables the gateway; any other status leaves it unchanged.
        if (event.getNodeStatus() == NodeStatus.LEADER) {
            gateway.enable();
        }
    }

    @Override
    public void onShutdownRequest(ShutdownRequest request) {
        // The listener is installed before signalToClose. If the engine reaches READY_TO_CLOSE
        // during that call, the transition is still observed and the response is still sent.
        gateway.getSessionEngine().setStatusListener(this::fireShutdownResponseWhenReadyToClose);
        gateway.signalToClose();
    }

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        // This and each on...Event or on...Response method below follow one pattern: pass the
        // message and its type's singleton encoder to sendToSubscriptions.
        sendToSubscriptions(event, OrderPendingNewEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        sendToSubscriptions(event, OrderNewEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        sendToSubscriptions(event, OrderRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        sendToSubscriptions(event, OrderPendingCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        sendToSubscriptions(event, OrderCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        sendToSubscriptions(event, OrderCancelRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        sendToSubscriptions(event, OrderPendingReplaceEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        sendToSubscriptions(event, OrderReplaceEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        sendToSubscriptions(event, OrderReplaceRejectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        sendToSubscriptions(event, OrderTradeReportEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        sendToSubscriptions(event, OrderTradeCancelEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        sendToSubscriptions(event, OrderTradeCorrectEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        sendToSubscriptions(event, OrderStatusEventEncoder.INSTANCE);
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        sendToSubscriptions(event, OrderRestateEventEncoder.INSTANCE);
    }

    @Override
    public void onPositionReport(PositionReport response) {
        sendToSubscriptions(response, PositionReportEncoder.INSTANCE);
    }

    @Override
    public void onSessionStatusEvent(SessionStatusEvent event) {
        sendToSubscriptions(event, SessionStatusEventEncoder.INSTANCE);
    }

    @Override
    public void onRiskUpdateResponse(RiskUpdateResponse response) {
        sendToSubscriptions(response, RiskUpdateResponseEncoder.INSTANCE);
    }

    @Override
    public void onRiskTableSnapshotResponse(RiskTableSnapshotResponse response) {
        sendToSubscriptions(response, RiskTableSnapshotResponseEncoder.INSTANCE);
    }

    @Override
    public void onKillSwitchEvent(KillSwitchEvent event) {
        sendToSubscriptions(event, KillSwitchEventEncoder.INSTANCE);
    }

    @Override
    public void onServiceListResponse(ServiceListResponse response) {
        sendToSubscriptions(response, ServiceListResponseEncoder.INSTANCE);
    }

    private <T> void sendToSubscriptions(T message, MonoEncoder<T> encoder) {
        // The same message object and encoder are used for every session in one pass.
        List<? extends Session> sessions = gateway.getSessions();
        // Walks from the end so that removing the current session from the list during the send
        // does not shift the indices still to visit. For example, with sessions [A, B, C], i
        // starts at 2 on C; if C is removed, i = 1 still reaches B and i = 0 reaches A.
        for (int i = sessions.size() - 1; i >= 0; i--) {
            Session session = sessions.get(i);
            int flags = session.getApplicationFlags();
            // Both tests must pass: the application flags must mark a subscription under
            // EbitMessageBusProtocol, and the session must be able to send at this moment. A
            // session failing either test is skipped for this message only.
            if (EbitMessageBusProtocol.isSubscription(flags) && session.canSendMessage()) {
                session.sendOrDisconnect(message, encoder);
            }
        }
    }

    private void fireShutdownResponseWhenReadyToClose(SessionEngineStatus previous, SessionEngineStatus next) {
        // previous is ignored, so any transition into READY_TO_CLOSE fires. Each firing builds a
        // new response, so entering that status twice would report twice.
        if (next == SessionEngineStatus.READY_TO_CLOSE) {
            MutableShutdownResponse response = new MutableShutdownResponse();
            response.setServiceId(MessageBusService.ID);
            shutdownResponseHandler.onShutdownResponse(response);
        }
    }
}
