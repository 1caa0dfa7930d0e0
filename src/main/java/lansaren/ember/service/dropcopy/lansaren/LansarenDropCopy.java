/*
 * Acts as a FIX session that publishes order events as outbound FIX messages and refuses
 * application messages from the peer. Each order callback picks a dedicated encoder and message
 * type. sendOrderEvent encodes the event into the session's message buffer and sends it, logging
 * and dropping any failure. At logon the configured password is checked against tag 554, and
 * resend requests are limited to a bounded range. The service worker drives the session: doFirst
 * runs session work and doLast flushes on idle cycles. Closing happens in two steps: deactivate on
 * signal, then close once the session is inactive.
 */
package lansaren.ember.service.dropcopy.lansaren;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.util.AsciiString;
import lansaren.anvil.util.ByteSequence;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.clock.SystemEpochClock;
import lansaren.efix.endpoint.connector.ConnectionException;
import lansaren.efix.endpoint.session.Session;
import lansaren.efix.endpoint.session.SessionContext;
import lansaren.efix.endpoint.state.SessionStatus;
import lansaren.efix.message.FieldException;
import lansaren.efix.message.Header;
import lansaren.efix.message.Message;
import lansaren.efix.message.field.MsgType;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderEvent;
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
import lansaren.ember.service.dropcopy.DropCopy;
import lansaren.ember.service.dropcopy.lansaren.encoder.DCOrderCancelEventFixEncoder;
import lansaren.ember.service.dropcopy.lansaren.encoder.DCOrderCancelRejectEventFixEncoder;
import lansaren.ember.service.dropcopy.lansaren.encoder.DCOrderNewEventFixEncoder;
import lansaren.ember.service.dropcopy.lansaren.encoder.DCOrderPendingCancelEventFixEncoder;
import lansaren.ember.service.dropcopy.lansaren.encoder.DCOrderPendingNewEventFixEncoder;
import lansaren.ember.service.dropcopy.lansaren.encoder.DCOrderPendingReplaceEventFixEncoder;
import lansaren.ember.service.dropcopy.lansaren.encoder.DCOrderRejectEventFixEncoder;
import lansaren.ember.service.dropcopy.lansaren.encoder.DCOrderReplaceEventFixEncoder;
import lansaren.ember.service.dropcopy.lansaren.encoder.DCOrderReplaceRejectEventFixEncoder;
import lansaren.ember.service.dropcopy.lansaren.encoder.DCOrderRestateEventFixEncoder;
import lansaren.ember.service.dropcopy.lansaren.encoder.DCOrderStatusEventFixEncoder;
import lansaren.ember.service.dropcopy.lansaren.encoder.DCOrderTradeCancelEventFixEncoder;
import lansaren.ember.service.dropcopy.lansaren.encoder.DCOrderTradeCorrectEventFixEncoder;
import lansaren.ember.service.dropcopy.lansaren.encoder.DCOrderTradeReportEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.FixEncoder;

import java.net.SocketAddress;

public class LansarenDropCopy extends Session implements DropCopy, ServiceWorkerAware {

    /**
     * Returned by getId; taken from the drop copy context.
     */
    @Alphanumeric
    protected final long            id;
    protected final String          name;
    protected final AsciiString     password;
    /**
     * Upper bound on how many messages a single ResendRequest may cover; enforced in
     * validateResendRequest.
     */
    protected final int             resendRequestBatchSize;
    /**
     * Copied from the session context and used only in the log line written after open.
     */
    protected final SocketAddress   address;

    /**
     * One encoder per order event type, all built with the same sequence and custom-attribute
     * flags; each callback below passes its own encoder to sendOrderEvent.
     */
    private final DCOrderTradeReportEventFixEncoder tradeReportEncoder;
    private final DCOrderTradeCorrectEventFixEncoder tradeCorrectEncoder;
    private final DCOrderTradeCancelEventFixEncoder tradeCancelEncoder;
    private final DCOrderStatusEventFixEncoder orderStatusEncoder;
    private final DCOrderRestateEventFixEncoder orderRestateEncoder;
    private final DCOrderReplaceRejectEventFixEncoder orderReplaceRejectEncoder;
    private final DCOrderReplaceEventFixEncoder orderReplaceEncoder;
    private final DCOrderRejectEventFixEncoder orderRejectEncoder;
    private final DCOrderPendingReplaceEventFixEncoder orderPendingReplaceEncoder;
    private final DCOrderPendingNewEventFixEncoder orderPendingNewEncoder;
    private final DCOrderNewEventFixEncoder orderNewEncoder;
    private final DCOrderCancelEventFixEncoder orderCancelEncoder;
    private final DCOrderCancelRejectEventFixEncoder orderCancelRejectEncoder;
    private final DCOrderPendingCancelEventFixEncoder orderPendingCancelEncoder;

    public LansarenDropCopy(@Alphanumeric long id, String name, String password, int resendRequestBatchSize,
                          boolean useSequence, boolean useCustomAttributes,
                          SessionContext context) {
        super(context);

        this.id = id;
        this.name = name;
        // Kept as an AsciiString so validateLogon can compare it directly with the byte sequence
        // read from the logon message.
        this.password = AsciiString.of(password);
        this.resendRequestBatchSize = resendRequestBatchSize;
        this.address = context.address();

        this.tradeReportEncoder = new DCOrderTradeReportEventFixEncoder(useSequence, useCustomAttributes);
        this.tradeCorrectEncoder = new DCOrderTradeCorrectEventFixEncoder(useSequence, useCustomAttributes);
        this.tradeCancelEncoder = new DCOrderTradeCancelEventFixEncoder(useSequence, useCustomAttributes);
        this.orderStatusEncoder = new DCOrderStatusEventFixEncoder(useSequence, useCustomAttributes);
        this.orderRestateEncoder = new DCOrderRestateEventFixEncoder(useSequence, useCustomAttributes);
        // Only the two encoders that produce OrderCancelReject messages, for replace rejects and
        // cancel rejects, also receive the system clock.
        this.orderReplaceRejectEncoder = new DCOrderReplaceRejectEventFixEncoder(SystemEpochClock.INSTANCE, useSequence, useCustomAttributes);
        this.orderReplaceEncoder = new DCOrderReplaceEventFixEncoder(useSequence, useCustomAttributes);
        this.orderRejectEncoder = new DCOrderRejectEventFixEncoder(useSequence, useCustomAttributes);
        this.orderPendingReplaceEncoder = new DCOrderPendingReplaceEventFixEncoder(useSequence, useCustomAttributes);
        this.orderPendingNewEncoder = new DCOrderPendingNewEventFixEncoder(useSequence, useCustomAttributes);
        this.orderPendingCancelEncoder = new DCOrderPendingCancelEventFixEncoder(useSequence, useCustomAttributes);
        this.orderNewEncoder = new DCOrderNewEventFixEncoder(useSequence, useCustomAttributes);
        this.orderCancelEncoder = new DCOrderCancelEventFixEncoder(useSequence, useCustomAttributes);
        this.orderCancelRejectEncoder = new DCOrderCancelRejectEventFixEncoder(SystemEpochClock.INSTANCE, useSequence, useCustomAttributes);
    }

    // Service interface

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void open() {
        try {
            // A failure while opening is first handed to processError and then rethrown, so the
            // caller still sees it.
            super.open();

            LOG.info("Session %s -> %s. Will listen on %s.")
                .with(sessionId.senderCompId()).with(sessionId.targetCompId()).with(address);
        } catch (Exception e) {
            processError(e);
            throw e;
        }
    }

    @Override
    public void close() {
        try {
            // Same pattern as open: report the failure through processError, then rethrow it.
            super.close();
        } catch (Exception e) {
            processError(e);
            throw e;
        }
    }

    @Override
    public int doFirst(int workDone) {
        // Each worker cycle begins with the session's own work, and its result is reported as the
        // work done.
        return work();
    }

    @Override
    public int doLast(int workDone) {
        // Output is flushed only when the cycle did no other work, so busy cycles put off
        // flushing; doLast itself always reports zero work.
        if(workDone == 0) {
            flush();
        }

        return 0;
    }

    @Override
    public void onCloseSignal() {
        // Closing takes two steps: this signal deactivates the session, and readyToClose returns
        // true once the session is no longer active.
        super.deactivate();
    }

    @Override
    public boolean readyToClose() {
        return !super.active();
    }

    @Override
    public String getName() {
        return name;
    }

    // DropCopy interface

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
    }

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        // Every order callback delegates to sendOrderEvent with its matching encoder; all except
        // cancel rejects and replace rejects go out as ExecutionReport.
        sendOrderEvent(MsgType.EXECUTION_REPORT, event, this.orderPendingNewEncoder);
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        sendOrderEvent(MsgType.EXECUTION_REPORT, event, this.orderNewEncoder);
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        sendOrderEvent(MsgType.EXECUTION_REPORT, event, this.orderRejectEncoder);
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        sendOrderEvent(MsgType.EXECUTION_REPORT, event, this.orderPendingCancelEncoder);
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        sendOrderEvent(MsgType.EXECUTION_REPORT, event, this.orderCancelEncoder);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        // Cancel rejects are sent as OrderCancelReject instead of ExecutionReport.
        sendOrderEvent(MsgType.ORDER_CANCEL_REJECT, event, this.orderCancelRejectEncoder);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        sendOrderEvent(MsgType.EXECUTION_REPORT, event, this.orderPendingReplaceEncoder);
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        sendOrderEvent(MsgType.EXECUTION_REPORT, event, this.orderReplaceEncoder);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        // Replace rejects use the same OrderCancelReject message type as cancel rejects.
        sendOrderEvent(MsgType.ORDER_CANCEL_REJECT, event, this.orderReplaceRejectEncoder);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        sendOrderEvent(MsgType.EXECUTION_REPORT, event, this.tradeReportEncoder);
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        sendOrderEvent(MsgType.EXECUTION_REPORT, event, this.tradeCancelEncoder);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        sendOrderEvent(MsgType.EXECUTION_REPORT, event, this.tradeCorrectEncoder);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        sendOrderEvent(MsgType.EXECUTION_REPORT, event, this.orderStatusEncoder);
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        sendOrderEvent(MsgType.EXECUTION_REPORT, event, this.orderRestateEncoder);
    }

    /**
     * The builder is wrapped over the shared messageBuffer before encoding, so its size afterwards
     * is the length of this message, which is sent from offset 0. Each call overwrites the
     * buffer's contents, so the encode and send steps must stay in this order.
     */
    protected <T extends OrderEvent> void sendOrderEvent(ByteSequence msgType, T event, FixEncoder<T> encoder) {
        try {
            this.builder.wrap(messageBuffer);
            encoder.encode(event, this.builder);
            sendAppMessageSafe(msgType, messageBuffer, 0, this.builder.size());
        } catch (Throwable e) {
            // Any Throwable from wrapping, encoding or sending is logged as a warning and
            // swallowed, so that event is not sent and the caller carries on without an exception.
            LOG.warn("Can't send order event message due to: %s")
                    .with(e);
        }
    }

    @Override
    protected void validateLogon(Message message) {
        // The base logon checks run first; the password check adds to them and is skipped when the
        // password field is null.
        super.validateLogon(message);

        if (password != null) {
            // Tag 554 is the FIX Password field; a value that does not equal the configured
            // password raises a FieldException during logon validation.
            ByteSequence received = message.getString(554, wrapper);
            if (!password.equals(received))
                throw new FieldException(554, "Password(554) does not match");
        }
    }

    @Override
    protected void validateResendRequest(Message message) {
        super.validateResendRequest(message);

        // Tags 7 and 16 are BeginSeqNo and EndSeqNo; an EndSeqNo of 0 is resolved to the last
        // sequence number this side has sent, e.g. 49 when the next sender number is 50.
        int beginSeqNo = message.getUInt(7);
        int endSeqNo = message.getUInt(16) != 0 ? message.getUInt(16) : state.nextSenderSeqNum() - 1;

        // The difference end - begin must stay below the batch size, so at most
        // resendRequestBatchSize messages can be asked for at once. With 1000: 1..1000 passes
        // (999), 1..1001 fails (1000), and a begin after the end always fails.
        if (beginSeqNo > endSeqNo || resendRequestBatchSize <= (endSeqNo - beginSeqNo)) {
            throw new FieldException(16,
                    "ResendRequest(2) should be in close range up to: " + resendRequestBatchSize +
                    " messages at once. BeginSeqNo(7) " + beginSeqNo + ", EndSeqNo(16) " + endSeqNo);
        }
    }

    /**
     * Logs every session status change with the drop copy name, both comp ids and the old and new
     * status.
     */
    protected void onStatusUpdate(SessionStatus previous, SessionStatus current) {
        LOG.info("Drop Copy %s. Session %s -> %s. Status changed %s -> %s")
            .with(name).with(sessionId.senderCompId()).with(sessionId.targetCompId())
            .with(previous).with(current);
    }

    protected void onAppMessage(Header header, Message message) {
        // The peer may not send application messages; each one gets a session-level Reject with
        // reason code 11 that refers to its sequence number and message type.
        sendReject(header.msgSeqNum(), header.msgType(), 11, "Application messages are not allowed");
    }

    protected void onError(Throwable e) {
        // Connection problems are logged with only their message text, while all other errors are
        // logged with the full throwable.
        if (e instanceof ConnectionException)
            LOG.warn("Drop Copy %s. Session %s -> %s. Connection problem: %s")
            .with(name).with(sessionId.senderCompId()).with(sessionId.targetCompId())
            .with(e.getMessage());
        else
            LOG.warn("Drop Copy %s. Session %s -> %s. Error occurred: %s")
                .with(name).with(sessionId.senderCompId()).with(sessionId.targetCompId())
                .with(e);
    }

}
