/*
 * Encodes the session status event as message type 1100, using a fixed-size payload with no
 * attributes or text.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class SessionStatusEventEncoder extends MessageEncoder<SessionStatusEvent>
        implements MonoEncoder<SessionStatusEvent> {

    public static final SessionStatusEventEncoder INSTANCE = new SessionStatusEventEncoder();

    @Override
    public int getMessageType() {
        return 1100;
    }

    @Override
    public int size(SessionStatusEvent message) {
        // The size is fixed at 17 bytes because every field has a set width: 8 for the source id,
        // 1 for the status enum and 8 for the timestamp.
        return 17;
    }

    @Override
    protected int write(SessionStatusEvent message, MutableBuffer buffer, int offset) {
        offset = putLong(buffer, offset, message.getSourceId());
        offset = putEnum(buffer, offset, message.getStatus());
        return putLong(buffer, offset, message.getTimestamp());
    }
}
