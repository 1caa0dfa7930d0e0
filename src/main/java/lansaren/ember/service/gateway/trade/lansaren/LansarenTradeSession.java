/*
 * Runs a FIX trade session that turns inbound application messages into order and position
 * requests for the gateway's handlers, and sends rejects and status news back to the counterparty.
 * onAppMessage picks a handler by MsgType. Each handler resets a shared mutable request taken from
 * CodecContext, decodes the message into it, stamps the session id as source, and for new, cancel
 * and replace orders also resolves the trader id. It then applies the optional transformer and
 * forwards the request. Failed new, cancel or replace orders get a typed reject built from the
 * original message, while other failures get a business reject. A Logon can arm
 * cancelOnDisconnect, and if it is armed, leaving SESSION_CONNECTED sends one mass cancel that
 * this session builds itself.
 */
package lansaren.ember.service.gateway.trade.lansaren;

import lansaren.anvil.util.ByteSequence;
import lansaren.efix.gateway.session.Session;
import lansaren.efix.gateway.session.SessionContext;
import lansaren.efix.gateway.session.SessionStatus;
import lansaren.efix.message.Header;
import lansaren.efix.message.Message;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.efix.message.field.MsgType;
import lansaren.ember.message.trade.MassCancelType;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderMassCancelRequest;
import lansaren.ember.message.trade.MutableOrderMassStatusRequest;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderStatusRequest;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.oms.MutablePositionRequest;
import lansaren.ember.service.OrderRequestHandler;
import lansaren.ember.service.OrderRequestTransformer;
import lansaren.ember.service.PositionRequestHandler;
import lansaren.ember.service.gateway.trade.TradeGatewayContext;
import lansaren.ember.service.gateway.trade.lansaren.decoder.OrderCancelRequestFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.decoder.OrderMassCancelRequestFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.decoder.OrderMassStatusRequestFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.decoder.OrderNewRequestFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.decoder.OrderReplaceRequestFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.decoder.OrderStatusRequestFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.decoder.PositionRequestFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.ExceptionFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.FixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderCancelRejectExceptionFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderNewRejectExceptionFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderReplaceRejectExceptionFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.SessionStatusEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

import java.util.List;
import java.util.function.Consumer;

public class LansarenTradeSession extends Session {

    /**
     * Kept as a field so the same Consumer is passed to connectorStatusRegistry.forEach on every
     * connect, instead of a new method reference being made each time.
     */
    protected final Consumer<SessionStatusEvent> sendConnectorStatus = this::sendConnectorStatus;
    /**
     * Passed unchanged to traderIdResolution for new, cancel and replace orders, and null is
     * allowed there. Under CUSTOMER_ID only a list of exactly one entry yields a trader id.
     */
    protected final List<String> customerIds;

    /**
     * Each request object is held once and refilled for every inbound message of its type, so the
     * values a downstream handler sees are overwritten by the next message of that type.
     */
    protected final MutableOrderNewRequest              orderNewRequest;
    protected final MutableOrderCancelRequest           orderCancelRequest;
    protected final MutableOrderReplaceRequest          orderReplaceRequest;
    protected final MutableOrderStatusRequest           orderStatusRequest;
    protected final MutableOrderMassCancelRequest       orderMassCancelRequest;
    protected final MutableOrderMassStatusRequest       orderMassStatusRequest;
    protected final MutablePositionRequest              positionRequest;

    protected final OrderNewRequestFixDecoder           orderNewRequestDecoder;
    protected final OrderCancelRequestFixDecoder        orderCancelRequestDecoder;
    protected final OrderReplaceRequestFixDecoder       orderReplaceRequestDecoder;
    protected final OrderStatusRequestFixDecoder        orderStatusRequestDecoder;
    protected final OrderMassStatusRequestFixDecoder    orderMassStatusRequestDecoder;
    protected final OrderMassCancelRequestFixDecoder    orderMassCancelRequestDecoder;
    protected final PositionRequestFixDecoder           positionRequestDecoder;

    protected final OrderNewRejectExceptionFixEncoder     orderNewRejectEncoder;
    protected final OrderCancelRejectExceptionFixEncoder  orderCancelRejectEncoder;
    protected final OrderReplaceRejectExceptionFixEncoder orderReplaceRejectEncoder;

    protected final ConnectorStatusRegistry             connectorStatusRegistry;
    protected final TraderIdResolution                  traderIdResolution;
    protected final OrderRequestTransformer             requestTransformer;
    protected final OrderRequestHandler                 orderRequestHandler;
    protected final PositionRequestHandler              positionRequestHandler;

    /**
     * Set only by a Logon that arrives while the transport is connected, and cleared just before
     * the automatic mass cancel, so one logon leads to at most one cancel on disconnect.
     */
    protected boolean                                   cancelOnDisconnect;

    public LansarenTradeSession(
            TradeGatewayContext gatewayContext,
            SessionContext sessionContext,
            List<String> customerIds,
            CodecContext codecContext,
            ConnectorStatusRegistry    connectorStatusRegistry,
            TraderIdResolution         traderIdResolution,
            OrderRequestTransformer    requestTransformer)
    {
        // The session is built before any field below is assigned, so the fields are still null
        // until the constructor returns.
        super(sessionContext);

        this.customerIds = customerIds;
        this.connectorStatusRegistry = connectorStatusRegistry;
        this.traderIdResolution = traderIdResolution;
        this.requestTransformer = requestTransformer;

        // Both handlers come from the gateway context and are used for every request.
        // requestTransformer, in contrast, may be null and is checked before each use.
        this.orderRequestHandler = gatewayContext.getOrderRequestHandler();
        this.positionRequestHandler = gatewayContext.getPositionRequestHandler();

        // The request objects and decoders come from the codec context, so their lifetime and any
        // sharing are decided by whoever builds that context.
        this.orderNewRequest = codecContext.orderNewRequest;
        this.orderCancelRequest = codecContext.orderCancelRequest;
        this.orderReplaceRequest = codecContext.orderReplaceRequest;
        this.orderStatusRequest = codecContext.orderStatusRequest;
        this.orderMassCancelRequest = codecContext.orderMassCancelRequest;
        this.orderMassStatusRequest = codecContext.orderMassStatusRequest;
        this.positionRequest = codecContext.positionRequest;

        this.orderNewRequestDecoder = codecContext.orderNewRequestDecoder;
        this.orderCancelRequestDecoder = codecContext.orderCancelRequestDecoder;
        this.orderReplaceRequestDecoder = codecContext.orderReplaceRequestDecoder;
        this.orderStatusRequestDecoder = codecContext.orderStatusRequestDecoder;
        this.orderMassStatusRequestDecoder = codecContext.orderMassStatusRequestDecoder;
        this.orderMassCancelRequestDecoder = codecContext.orderMassCancelRequestDecoder;
        this.positionRequestDecoder = codecContext.positionRequestDecoder;

        this.orderNewRejectEncoder = codecContext.orderNewRejectEncoder;
        this.orderCancelRejectEncoder = codecContext.orderCancelRejectEncoder;
        this.orderReplaceRejectEncoder = codecContext.orderReplaceRejectEncoder;
    }

    /**
     * Sends the status event as a NEWS message through a singleton encoder. If the session cannot
     * send at that moment, the event is dropped without any log.
     */
    public void sendConnectorStatus(SessionStatusEvent event) {
        sendAppMessage(MsgType.NEWS, event, SessionStatusEventFixEncoder.INSTANCE);
    }

    /**
     * Errors from beginSend, encode or finishSendOrDisconnect are logged and never rethrown. A
     * failure for one event therefore does not stop a caller such as the registry forEach that
     * sends the remaining statuses.
     */
    public <T> void sendAppMessage(CharSequence msgType, T event, FixEncoder<T> encoder) {
        try {
            if (canSendMessage()) {
                final MessageBuilder builder = beginSend(msgType);

                encoder.encode(event, builder);

                finishSendOrDisconnect();
            }
        } catch (Throwable e) {
            LOG.warn("Gateway %s. Session %s -> %s. Can't send app message due to: %s").with(gatewayName).with(senderCompId).with(targetCompId).with(e);
        }
    }

    /**
     * Builds a reject of the given type from the inbound message, with the exception message as
     * its text. That text is null when the exception carries no message.
     */
    protected void sendOrderRejectOnException(ByteSequence msgType, Throwable exception, Message message, ExceptionFixEncoder encoder) {
        try {
            final MessageBuilder    builder = beginSend(msgType);

            // The text must be set before encode so that it appears in the message being built.
            // The encoder instance is shared, so the text stays set until the next reject.
            encoder.setText(exception.getMessage());
            encoder.encode(message, builder);

            finishSendOrDisconnect();
        } catch (Throwable e) {
            // Unlike sendAppMessage, this method does not check canSendMessage first, so a failure
            // to send is only logged here.
            LOG.warn("Gateway %s. Session %s -> %s. Can't send reject on exception: %s").with(gatewayName).with(senderCompId).with(targetCompId).with(e);
        }
    }

    @Override
    protected void    onSessionStatusUpdate(SessionStatus oldStatus, SessionStatus newStatus, CharSequence reason) {
        LOG.info("Gateway %s. Session %s -> %s. Status: %s -> %s. Reason: %s").with(gatewayName).with(senderCompId).with(targetCompId)
            .with(oldStatus).with(newStatus).with(reason == null ? "n/a" : reason);

        // On every entry to SESSION_CONNECTED, each registered connector status is pushed to the
        // counterparty. For example, a registry holding two statuses produces two NEWS messages.
        if (newStatus == SessionStatus.SESSION_CONNECTED)
            connectorStatusRegistry.forEach(sendConnectorStatus);
        else
        if (oldStatus == SessionStatus.SESSION_CONNECTED &&
            cancelOnDisconnect) {

            // The flag is cleared before the cancel is started, so a second status change that
            // follows will not send another mass cancel even if the first attempt failed.
            cancelOnDisconnect = false;
            onOrderMassCancelRequest();
        }
    }

    @Override
    protected void onAdminMessage(Header header, Message message) {
        // Only Logon is inspected. All other admin messages are ignored at this level.
        if (MsgType.LOGON.equals(header.msgType()))
            onLogon(header, message);
    }

    protected void onLogon(Header header, Message message) {
        // Only a Logon seen before the session reaches SESSION_CONNECTED sets the flag. If the tag
        // is absent it defaults to false, which disarms any earlier value.
        if (sessionStatus == SessionStatus.TRANSPORT_CONNECTED) {
            // custom tag 10001: cancel all orders of this session on disconnect
            cancelOnDisconnect = message.getBool(LansarenFixDialect.TAG_CANCEL_ON_DISCONNECT, false);
        }
    }

    /**
     * Inbound OrderMassCancelRequest is dispatched here as well; unknown types get a business
     * reject.
     */
    @Override
    protected void onAppMessage(Header header, Message message) {
        // Read before the try block so that the catch below can log it.
        final CharSequence     msgType = header.msgType();

        try {
            // Each branch handler catches its own errors. The outer catch therefore mostly sees
            // failures while a reject is being sent, and those are only logged.
            if (MsgType.ORDER_SINGLE.equals(msgType))
                onNewOrderRequest(header, message);
            else
            if (MsgType.ORDER_CANCEL_REQUEST.equals(msgType))
                onOrderCancelRequest(header, message);
            else
            if (MsgType.ORDER_CANCEL_REPLACE_REQUEST.equals(msgType))
                onOrderReplaceRequest(header, message);
            else
            if (MsgType.ORDER_STATUS_REQUEST.equals(msgType))
                onOrderStatusRequest(header, message);
            else
            if (MsgType.ORDER_MASS_STATUS_REQUEST.equals(msgType))
                onOrderMassStatusRequest(header, message);
            else
            if (MsgType.ORDER_MASS_CANCEL_REQUEST.equals(msgType))
                onOrderMassCancelRequest(header, message);
            else
            if (MsgType.REQUEST_FOR_POSITIONS.equals(msgType))
                onPositionRequest(header, message);
            else
                sendBusinessRejectOrDisconnect(header.msgSeqNum(), header.msgType(), 3, "Unsupported message type");
        } catch (Throwable e) {
            LOG.warn("Gateway %s. Session %s -> %s. Error handling app message %s: %s").with(gatewayName).with(senderCompId)
                                                                                                                 .with(targetCompId).with(msgType).with(e);
        }
    }

    protected void onNewOrderRequest(Header header, Message message) {
        try {
            // reuse clears values from the previous order before decode fills the object again, so
            // a field missing from this message cannot carry over.
            orderNewRequest.reuse();
            orderNewRequestDecoder.decode(orderNewRequest, message);
            // The source id is set after decoding, so it always replaces any source the decoder
            // might have set.
            orderNewRequest.setSourceId(sessionId);

            // targetCompId is passed as resolve's sessionId argument, so under SESSION_ID the
            // trader id becomes the counterparty's comp id. Under DTS_DATABASE, a decoded trader
            // "T1" with customerIds ["T1","T2"] is kept, while "T9" becomes null.
            traderIdResolution.resolve(orderNewRequest, customerIds, targetCompId);

            if (requestTransformer != null)
                requestTransformer.onNewOrderRequest(orderNewRequest);

            orderRequestHandler.onNewOrderRequest(orderNewRequest);
        } catch (Throwable e) {
            // A failed new order is answered with an ExecutionReport reject. The decoder may fail
            // part way, which leaves the shared request partly filled until the next reuse.
            sendOrderRejectOnException(MsgType.EXECUTION_REPORT, e, message, orderNewRejectEncoder);
        }
    }

    protected void onOrderCancelRequest(Header header, Message message) {
        try {
            orderCancelRequest.reuse();

            orderCancelRequestDecoder.decode(orderCancelRequest, message);
            orderCancelRequest.setSourceId(sessionId);

            traderIdResolution.resolve(orderCancelRequest, customerIds, targetCompId);

            if (requestTransformer != null)
                requestTransformer.onCancelOrderRequest(orderCancelRequest);

            orderRequestHandler.onCancelOrderRequest(orderCancelRequest);
        } catch (Throwable e) {
            sendOrderRejectOnException(MsgType.ORDER_CANCEL_REJECT, e, message, orderCancelRejectEncoder);
        }
    }

    protected void onOrderReplaceRequest(Header header, Message message) {
        try {
            orderReplaceRequest.reuse();

            orderReplaceRequestDecoder.decode(orderReplaceRequest, message);
            orderReplaceRequest.setSourceId(sessionId);

            traderIdResolution.resolve(orderReplaceRequest, customerIds, targetCompId);

            if (requestTransformer != null)
                requestTransformer.onReplaceOrderRequest(orderReplaceRequest);

            orderRequestHandler.onReplaceOrderRequest(orderReplaceRequest);
        } catch (Throwable e) {
            // A failed replace is rejected with an OrderCancelReject, the same message type used
            // for cancels, but through the replace-specific encoder.
            sendOrderRejectOnException(MsgType.ORDER_CANCEL_REJECT, e, message, orderReplaceRejectEncoder);
        }
    }

    /**
     * Status requests skip trader id resolution. Any failure becomes a business reject with reason
     * 0, which is the standard FIX code "Other", carrying the exception text.
     */
    protected void onOrderStatusRequest(Header header, Message message) {
        try {
            orderStatusRequest.reuse();
            orderStatusRequestDecoder.decode(orderStatusRequest, message);
            orderStatusRequest.setSourceId(sessionId);

            if (requestTransformer != null)
                requestTransformer.onOrderStatusRequest(orderStatusRequest);

            orderRequestHandler.onOrderStatusRequest(orderStatusRequest);
        } catch (Throwable e) {
            sendBusinessRejectOrDisconnect(header.msgSeqNum(), header.msgType(), 0, e.getMessage());
        }
    }

    protected void onOrderMassStatusRequest(Header header, Message message) {
        try {
            orderMassStatusRequest.reuse();
            orderMassStatusRequestDecoder.decode(orderMassStatusRequest, message);
            orderMassStatusRequest.setSourceId(sessionId);

            if (requestTransformer != null)
                requestTransformer.onMassOrderStatusRequest(orderMassStatusRequest);

            orderRequestHandler.onMassOrderStatusRequest(orderMassStatusRequest);
        } catch (Throwable e) {
            sendBusinessRejectOrDisconnect(header.msgSeqNum(), header.msgType(), 0, e.getMessage());
        }
    }

    protected void onOrderMassCancelRequest(Header header, Message message) {
        try {
            orderMassCancelRequest.reuse();
            orderMassCancelRequestDecoder.decode(orderMassCancelRequest, message);
            orderMassCancelRequest.setSourceId(sessionId);

            if (requestTransformer != null)
                requestTransformer.onMassCancelOrderRequest(orderMassCancelRequest);

            orderRequestHandler.onMassCancelOrderRequest(orderMassCancelRequest);
        } catch (Throwable e) {
            sendBusinessRejectOrDisconnect(header.msgSeqNum(), header.msgType(), 0, e.getMessage());
        }
    }

    /**
     * Position requests skip both trader id resolution and the transformer, and go straight to the
     * position handler.
     */
    protected void onPositionRequest(Header header, Message message) {
        try {
            positionRequest.reuse();
            positionRequestDecoder.decode(positionRequest, message);
            positionRequest.setSourceId(sessionId);

            positionRequestHandler.onPositionRequest(positionRequest);
        } catch (Throwable e) {
            sendBusinessRejectOrDisconnect(header.msgSeqNum(), header.msgType(), 0, e.getMessage());
        }
    }

    /**
     * Builds a mass cancel that no inbound message asked for, so on failure there is nothing to
     * reject and the error is only logged.
     */
    protected void onOrderMassCancelRequest() {
        try {
            final long     now = cachedEpochClock.time();

            // The request id is the current epoch-clock time written as decimal text. For example,
            // a time of 123456 gives the request id "123456".
            stringBuilder.clear().append(now);

            // This reuses the same object as inbound mass cancels, so anything a downstream
            // handler still holds from an earlier mass cancel is overwritten here.
            final MutableOrderMassCancelRequest request = orderMassCancelRequest;

            request.reuse();
            request.setSourceId(sessionId);
            request.setRequestId(stringBuilder);
            // SOURCE is paired with the session id set above as the source id, so the cancel is
            // scoped to the source of this session.
            request.setCancelType(MassCancelType.SOURCE);
            request.setTimestamp(now);

            if (requestTransformer != null)
                requestTransformer.onMassCancelOrderRequest(request);

            orderRequestHandler.onMassCancelOrderRequest(request);
        } catch (Throwable e) {
            LOG.warn("Gateway %s. Session %s -> %s. Can't send mass order cancel request because of: %s").with(gatewayName).with(senderCompId).with(targetCompId).with(e);
        }
    }
}
