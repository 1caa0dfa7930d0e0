/*
 * Builds a FIX order-entry gateway that sends Ember order and position events out to client
 * sessions and relays connector status to them. The constructor indexes the sessions by session id
 * and takes one encoder per event type from the codec context. open() registers the sessions with
 * a disabled gateway. A LEADER node status enables it, and the recorded status also decides
 * whether session status events are passed on. Each order event handler gives sendAppMessage a FIX
 * message type and an encoder, and sendAppMessage picks the session from the event's destination
 * id. A shutdown request installs a session engine listener that reports this gateway's id once
 * the engine is ready to close.
 */
package lansaren.ember.service.gateway.trade.lansaren;

import lansaren.anvil.message.MutableShutdownResponse;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.service.ShutdownResponseHandler;
import lansaren.efix.gateway.Gateway;
import lansaren.efix.gateway.session.Session;
import lansaren.efix.gateway.session.SessionEngineStatus;
import lansaren.efix.message.field.MsgType;
import lansaren.ember.message.common.ApiMessage;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.oms.PositionReport;
import lansaren.ember.service.gateway.trade.TradeGateway;
import lansaren.ember.service.gateway.trade.TradeGatewayContext;
import lansaren.ember.service.gateway.trade.lansaren.encoder.FixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderCancelEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderCancelRejectEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderNewEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderPendingCancelEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderPendingNewEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderPendingReplaceEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderRejectEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderReplaceEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderReplaceRejectEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderRestateEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderStatusEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderTradeCancelEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderTradeCorrectEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderTradeReportEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.PositionReportFixEncoder;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import java.util.List;

import org.agrona.collections.Long2ObjectHashMap;

public final class LansarenTradeGateway implements TradeGateway, ServiceWorkerAware {

    protected static final Log LOG = LogFactory.getLog(LansarenTradeGateway.class);

    private final String name;
    private final long id;
    private final Gateway gateway;
    /**
     * Registered with the gateway in open(); onSessionStatusEvent relies on every active session
     * being one of these.
     */
    private final List<LansarenTradeSession> sessions;
    /**
     * Lookup table for sendAppMessage: an event's destination id is matched against these session
     * ids.
     */
    private final Long2ObjectHashMap<LansarenTradeSession> sessionBySessionId;
    /**
     * The factory passes this same registry to every session, so status forwarded here is visible
     * to them too.
     */
    private final ConnectorStatusRegistry connectorStatusRegistry;
    private final ShutdownResponseHandler shutdownResponseHandler;

    /**
     * All of these come from the one CodecContext that the factory also hands to each session.
     */
    protected final OrderPendingNewEventFixEncoder orderPendingNewEventEncoder;
    protected final OrderNewEventFixEncoder orderNewEventEncoder;
    protected final OrderRejectEventFixEncoder orderRejectEventEncoder;
    protected final OrderPendingCancelEventFixEncoder orderPendingCancelEventEncoder;
    protected final OrderCancelEventFixEncoder orderCancelEventEncoder;
    protected final OrderCancelRejectEventFixEncoder orderCancelRejectEventEncoder;
    protected final OrderPendingReplaceEventFixEncoder orderPendingReplaceEventEncoder;
    protected final OrderReplaceEventFixEncoder orderReplaceEventEncoder;
    protected final OrderReplaceRejectEventFixEncoder orderReplaceRejectEventEncoder;
    protected final OrderTradeReportEventFixEncoder orderTradeReportEventEncoder;
    protected final OrderTradeCancelEventFixEncoder orderTradeCancelEventEncoder;
    protected final OrderTradeCorrectEventFixEncoder orderTradeCorrectEventEncoder;
    protected final OrderStatusEventFixEncoder orderStatusEventEncoder;
    protected final OrderRestateEventFixEncoder orderRestateEventEncoder;

    /**
     * Starts as BOOTSTRAP, so session status events are ignored until a LEADER status has been
     * received.
     */
    private NodeStatus nodeStatus = NodeStatus.BOOTSTRAP;

    public LansarenTradeGateway(
            final TradeGatewayContext context,
            final Gateway gateway,
            final List<LansarenTradeSession> sessions,
            final ConnectorStatusRegistry connectorStatusRegistry,
            final CodecContext codecContext)
    {
        // If two sessions share a session id, put keeps only the later one, so routed messages
        // reach only that one even though open() registers both.
        final Long2ObjectHashMap<LansarenTradeSession> sessionByServiceId = new Long2ObjectHashMap<>();
        sessions.forEach(session -> sessionByServiceId.put(session.getSessionId(), session));

        this.name = context.getName();
        this.id = context.getId();
        this.shutdownResponseHandler = context.getShutdownResponseHandler();
        this.gateway = gateway;
        this.sessions = sessions;
        this.sessionBySessionId = sessionByServiceId;
        this.connectorStatusRegistry = connectorStatusRegistry;

        this.orderPendingNewEventEncoder = codecContext.orderPendingNewEventEncoder;
        this.orderNewEventEncoder = codecContext.orderNewEventEncoder;
        this.orderRejectEventEncoder = codecContext.orderRejectEventEncoder;
        this.orderPendingCancelEventEncoder = codecContext.orderPendingCancelEventEncoder;
        this.orderCancelEventEncoder = codecContext.orderCancelEventEncoder;
        this.orderCancelRejectEventEncoder = codecContext.orderCancelRejectEventEncoder;
        this.orderPendingReplaceEventEncoder = codecContext.orderPendingReplaceEventEncoder;
        this.orderReplaceEventEncoder = codecContext.orderReplaceEventEncoder;
        this.orderReplaceRejectEventEncoder = codecContext.orderReplaceRejectEventEncoder;
        this.orderTradeReportEventEncoder = codecContext.orderTradeReportEventEncoder;
        this.orderTradeCancelEventEncoder = codecContext.orderTradeCancelEventEncoder;
        this.orderTradeCorrectEventEncoder = codecContext.orderTradeCorrectEventEncoder;
        this.orderStatusEventEncoder = codecContext.orderStatusEventEncoder;
        this.orderRestateEventEncoder = codecContext.orderRestateEventEncoder;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void open() {
        // The gateway must be open before disable and addSession are called; it then stays
        // disabled until onNodeStatusEvent sees LEADER.
        gateway.open();
        gateway.disable(); // gateway should be enabled only on the leader node
        sessions.forEach(gateway::addSession);
    }

    public void close() {
        gateway.close();
    }

    /* Gateway worker */

    @Override
    public void onCloseSignal() {
        gateway.signalToClose();
    }

    @Override
    public boolean readyToClose() {
        return gateway.readyToClose();
    }

    @Override
    public int doFirst(final int workDone) {
        // The workDone argument is unused; the count that poll returns is reported as this cycle's
        // work.
        return gateway.poll(256);
    }

    /* Ember messages */

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        final NodeStatus oldNodeStatus = nodeStatus;
        final NodeStatus newNodeStatus = event.getNodeStatus();
        // Only LEADER triggers enable; for any other status the new value is only recorded, and it
        // gates onSessionStatusEvent.
        if (newNodeStatus == NodeStatus.LEADER) {
            gateway.enable();
        }
        nodeStatus = newNodeStatus;

        LOG.trace("Trade gateway %s switched from %s to %s role.").with(name).with(oldNodeStatus).with(newNodeStatus);
    }

    @Override
    public void onShutdownRequest(ShutdownRequest request) {
        // respond once the session engine becomes ready to close
        gateway.getSessionEngine().setStatusListener(this::fireShutdownResponseWhenReadyToClose);
        // The listener is installed before signalling, so a switch to READY_TO_CLOSE caused by the
        // signal still reaches fireShutdownResponseWhenReadyToClose.
        gateway.signalToClose();
    }

    @Override
    public void onSessionStatusEvent(final SessionStatusEvent event) {
        if (nodeStatus != NodeStatus.LEADER) {
            return; // status events should not be resent if node is not a leader
        }
        if (!verify(event)) {
            return; // skip session status events lacking necessary fields
        }
        // forward received status to the status registry
        connectorStatusRegistry.onSessionStatusEvent(event);
        // resend status to sessions connected to the gateway
        final List<Session> activeSessions = gateway.getActiveSessions();
        // Indexed loop over the list returned by the gateway avoids allocating an iterator on this
        // path. The cast assumes every active session is a LansarenTradeSession, which holds because
        // open() registers only those.
        for (int i = 0, size = activeSessions.size(); i < size; i++) {
            // Each active session gets the same event object after the registry has recorded it.
            final Session session = activeSessions.get(i);
            ((LansarenTradeSession) session).sendConnectorStatus(event);
        }
    }

    @Override
    public void onOrderPendingNewEvent(final OrderPendingNewEvent event) {
        // Most order lifecycle events, including pending, new, reject, cancel, replace, trade and
        // restate, are encoded as FIX execution reports, each with its own encoder.
        sendAppMessage(MsgType.EXECUTION_REPORT, event, orderPendingNewEventEncoder);
    }

    @Override
    public void onOrderNewEvent(final OrderNewEvent event) {
        sendAppMessage(MsgType.EXECUTION_REPORT, event, orderNewEventEncoder);
    }

    @Override
    public void onOrderRejectEvent(final OrderRejectEvent event) {
        sendAppMessage(MsgType.EXECUTION_REPORT, event, orderRejectEventEncoder);
    }

    @Override
    public void onOrderPendingCancelEvent(final OrderPendingCancelEvent event) {
        sendAppMessage(MsgType.EXECUTION_REPORT, event, orderPendingCancelEventEncoder);
    }

    @Override
    public void onOrderCancelEvent(final OrderCancelEvent event) {
        sendAppMessage(MsgType.EXECUTION_REPORT, event, orderCancelEventEncoder);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        // Cancel rejects use the order cancel reject message type instead of an execution report.
        sendAppMessage(MsgType.ORDER_CANCEL_REJECT, event, orderCancelRejectEventEncoder);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        sendAppMessage(MsgType.EXECUTION_REPORT, event, orderPendingReplaceEventEncoder);
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        sendAppMessage(MsgType.EXECUTION_REPORT, event, orderReplaceEventEncoder);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        // Replace rejects share that cancel reject message type; only the encoder differs.
        sendAppMessage(MsgType.ORDER_CANCEL_REJECT, event, orderReplaceRejectEventEncoder);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        sendAppMessage(MsgType.EXECUTION_REPORT, event, orderTradeReportEventEncoder);
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        sendAppMessage(MsgType.EXECUTION_REPORT, event, orderTradeCancelEventEncoder);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        sendAppMessage(MsgType.EXECUTION_REPORT, event, orderTradeCorrectEventEncoder);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        // The report is dropped only when all three hold. For example, a last report for an
        // unknown order with no order id is skipped, while the same report with an order id, or
        // one that is not the last, is sent.
        if (!(event.isLastReport() && event.isOrderUnknown() && !event.hasOrderId())) {
            sendAppMessage(MsgType.EXECUTION_REPORT, event, orderStatusEventEncoder);
        }
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        sendAppMessage(MsgType.EXECUTION_REPORT, event, orderRestateEventEncoder);
    }

    @Override
    public void onPositionReport(PositionReport response) {
        // Position reports use a shared singleton encoder, not one from the codec context.
        sendAppMessage(MsgType.POSITION_REPORT, response, PositionReportFixEncoder.INSTANCE);
    }

    /*
     * Utility
     */

    protected <T extends ApiMessage> void sendAppMessage(
            final CharSequence msgType,
            final T event,
            final FixEncoder<T> encoder)
    {
        // route the event to the session matching its destination id; unknown destinations are dropped
        final long serviceId = event.getDestinationId();
        // The destination id must equal a session id from the constructor's map; an event with no
        // match is dropped without logging.
        final LansarenTradeSession session = sessionBySessionId.get(serviceId);
        if (session != null) {
            session.sendAppMessage(msgType, event, encoder);
        }
    }

    protected void fireShutdownResponseWhenReadyToClose(final SessionEngineStatus previous,
                                                        final SessionEngineStatus next) {
        // send id of the gateway when session engine reaches "ready to close" state
        if (next == SessionEngineStatus.READY_TO_CLOSE) {
            // A new response is built on each transition into READY_TO_CLOSE; every other status
            // change is ignored.
            MutableShutdownResponse response = new MutableShutdownResponse();
            response.setServiceId(id);
            shutdownResponseHandler.onShutdownResponse(response);
        }
    }

    private boolean verify(final SessionStatusEvent event) {
        // All three of sourceId, status and timestamp are required; if any is missing, a warning
        // naming the gateway is logged and the event goes no further.
        if (!event.hasSourceId() || !event.hasStatus() || !event.hasTimestamp()) {
            LOG.warn("Gateway %s. Skipping session status event without required fields " +
                    "sourceId/status/timestamp: %s.").with(gateway.getName()).with(event);
            return false;
        }
        return true;
    }
}
