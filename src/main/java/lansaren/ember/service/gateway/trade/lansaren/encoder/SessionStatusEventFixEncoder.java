/*
 * Encodes connector session status changes as a message with a fixed Headline and a single line of
 * Text, built as "sourceId:STATUS". The same two values are repeated in the dialect's session name
 * and status tags, and the event time is sent as OrigTime.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public
class SessionStatusEventFixEncoder extends AbstractFixEncoder<SessionStatusEvent> {

    public static final SessionStatusEventFixEncoder INSTANCE = new SessionStatusEventFixEncoder();

    @Override
    protected
    void encodeBody(SessionStatusEvent message, MessageBuilder mb) {
        mb.addString(148, "Connector Status"); // Headline
        mb.addChar(33, '1'); // LinesOfText
        // The status enum's name() is sent verbatim both here and in the session status tag, so
        // renaming a constant changes what appears on the wire in both fields.
        mb.startField(58).appendAlphanumeric(message.getSourceId()).appendChar(':'). // Text
                appendString(message.getStatus().name()).endField();
        mb.addAlphanumeric(LansarenFixDialect.TAG_SESSION_NAME, message.getSourceId());
        mb.addString(LansarenFixDialect.TAG_SESSION_STATUS, message.getStatus().name());
        mb.addTimestamp(42, message.getTimestamp()); // OrigTime
    }
}
