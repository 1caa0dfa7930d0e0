/*
 * Encodes a kill switch request under message type 1030 as source id, destination id, timestamp,
 * action, two texts and the cancel flag; INSTANCE is shared since the encoder holds no state.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class KillSwitchRequestEncoder extends MessageEncoder<KillSwitchRequest>
        implements MonoEncoder<KillSwitchRequest> {

    public static final KillSwitchRequestEncoder INSTANCE = new KillSwitchRequestEncoder();

    @Override
    public int getMessageType() {
        return 1030;
    }

    @Override
    public int size(KillSwitchRequest message) {
        // Three 8-byte longs, a 1-byte action and a 1-byte flag make 26; each text adds 4 plus its
        // length.
        return 26 + textSize(message.getProjectionPath()) + textSize(message.getReason());
    }

    @Override
    protected int write(KillSwitchRequest message, MutableBuffer buffer, int offset) {
        offset = putLong(buffer, offset, message.getSourceId());
        offset = putLong(buffer, offset, message.getDestinationId());
        offset = putLong(buffer, offset, message.getTimestamp());
        offset = putEnum(buffer, offset, message.getAction());
        offset = putText(buffer, offset, message.getProjectionPath());
        offset = putText(buffer, offset, message.getReason());
        return putBoolean(buffer, offset, message.isCancelOrders());
    }
}
