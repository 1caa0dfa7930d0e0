/*
 * Echoes each FIX application message back to its sender with the same MsgType. sendEcho checks
 * that the BodyLength value matches the offsets of the body, then copies the raw bytes that follow
 * the last header field present up to the CheckSum field into a new message. The outbound header
 * is supplied by beginSend. A FieldException is logged as a malformed message, and any other
 * exception is logged as a warning and not rethrown, so the session stays connected. A failed send
 * increments a counter that the factory shares among all sessions.
 */
package lansaren.ember.service.gateway.echo.lansaren;

import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.counter.Counter;
import lansaren.efix.gateway.session.Session;
import lansaren.efix.gateway.session.SessionContext;
import lansaren.efix.gateway.session.SessionStatus;
import lansaren.efix.message.FieldException;
import lansaren.efix.message.Header;
import lansaren.efix.message.Message;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

public class EchoSession extends Session {
    private static final Log LOG = LogFactory.getLog(EchoSession.class);
    /**
     * FIX header tags; the copied body starts after whichever of these ends last in the received
     * message.
     */
    private static final int[] HEADER_TAGS = {34, 35, 43, 49, 50, 52, 56, 57, 97, 122};
    /**
     * One counter instance, shared by every session the factory creates.
     */
    private final Counter otherPublishFailure;

    public EchoSession(SessionContext sessionContext, Counter otherPublishFailure) {
        super(sessionContext);
        this.otherPublishFailure = otherPublishFailure;
    }

    @Override
    protected void onAppMessage(Header header, Message message) {
        LOG.trace("Received message: %s").with(message);

        CharSequence msgType = header.msgType();

        try {
            sendEcho(msgType, message);
        } catch (FieldException e) {
            logNoFieldException(msgType, e);
        } catch (Exception e) {
            // Avoid disconnect.
            LOG.warn("Session %s (%s) made error handling app message %s: %s")
                    .with(getTargetCompId())
                    .withAlphanumeric(sessionId)
                    .with(msgType)
                    .with(e);
        }
    }

    private void sendEcho(CharSequence msgType, Message message) {
        // Body runs from just after the SOH of BodyLength (9) up to the start of the CheckSum (10) tag.
        int bodyStartOffset = message.getFieldValueEnd(9, Integer.MIN_VALUE) + 1;
        // Backs off three characters from the CheckSum value, to where the CheckSum tag begins.
        // Example: if that value starts at 120, the body ends at 117.
        int bodyEndOffset = message.getFieldValueOffset(10, Integer.MIN_VALUE) - 2 - 1;

        int bodyLengthFromTag = message.getInt(9);
        int bodyLengthFromOffsets = bodyEndOffset - bodyStartOffset;

        // The exception is caught by the generic handler in onAppMessage, so a mismatched message
        // is logged and nothing is echoed.
        if (bodyLengthFromTag != bodyLengthFromOffsets) {
            throw new IllegalStateException("Body length mismatch");
        }

        Buffer buffer = message.buffer();
        MessageBuilder builder = beginSend(msgType);
        int copyOffset = bodyStartOffset;
        // Passing Integer.MIN_VALUE as the fallback means a header tag missing from the message
        // cannot win the Math.max; if none is present, copying starts at the body start.
        for (int tag : HEADER_TAGS)
            copyOffset = Math.max(copyOffset, message.getFieldValueEnd(tag, Integer.MIN_VALUE) + 1);
        // Copies raw bytes without reparsing, including the delimiter before the CheckSum tag.
        builder.appendBytes(buffer, copyOffset, bodyEndOffset - copyOffset);

        // A send that fails is counted only; it is not retried.
        if (!finishSendOrDisconnect()) {
            otherPublishFailure.incrementOrdered();
        }
    }

    private void logNoFieldException(CharSequence msgType, FieldException e) {
        LOG.warn("Incorrectly formatted message received from session %s (%s) while handling app message %s: %s")
                .with(getTargetCompId())
                .withAlphanumeric(sessionId)
                .with(msgType)
                .with(e);
    }

    @Override
    protected void onSessionStatusUpdate(SessionStatus oldStatus, SessionStatus newStatus, CharSequence reason) {
        LOG.info("Echo session %s (%s) changed status to %s")
                .with(getTargetCompId())
                .withAlphanumeric(sessionId)
                .with(newStatus);
    }
}
