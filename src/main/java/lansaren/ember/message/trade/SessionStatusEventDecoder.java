/*
 * Decodes the session status event directly from MessageDecoder, with no trade API header. It
 * reads the source id, the status enum and then the timestamp, in the order
 * SessionStatusEventEncoder writes them.
 */
package lansaren.ember.message.trade;

import lansaren.ember.message.common.MessageDecoder;

public class SessionStatusEventDecoder extends MessageDecoder<MutableSessionStatusEvent> {

    private static final SessionStatus[] SESSION_STATUS_VALUES = SessionStatus.values();

    public SessionStatusEventDecoder() {
        super(new MutableSessionStatusEvent());
    }

    @Override
    protected void read(MutableSessionStatusEvent message) {
        message.setSourceId(getLong());
        message.setStatus(getEnum(SESSION_STATUS_VALUES));
        message.setTimestamp(getLong());
    }
}
