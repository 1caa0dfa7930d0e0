/*
 * Encodes a kill switch event as timestamp, action byte, projection path and reason under message
 * type 1031; INSTANCE is the shared encoder, which holds no state.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class KillSwitchEventEncoder extends MessageEncoder<KillSwitchEvent>
        implements MonoEncoder<KillSwitchEvent> {

    public static final KillSwitchEventEncoder INSTANCE = new KillSwitchEventEncoder();

    @Override
    public int getMessageType() {
        return 1031;
    }

    @Override
    public int size(KillSwitchEvent message) {
        // An 8-byte timestamp plus a 1-byte action make 9; path "a/b" with a null reason gives 9 +
        // 7 + 4 = 20.
        return 9 + textSize(message.getProjectionPath()) + textSize(message.getReason());
    }

    @Override
    protected int write(KillSwitchEvent message, MutableBuffer buffer, int offset) {
        offset = putLong(buffer, offset, message.getTimestamp());
        offset = putEnum(buffer, offset, message.getAction());
        offset = putText(buffer, offset, message.getProjectionPath());
        return putText(buffer, offset, message.getReason());
    }
}
