/*
 * Encodes a kill switch request as a standalone message of type 1066 with a fixed 9-byte body.
 */
package lansaren.ember.message.service;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class ServiceKillSwitchRequestEncoder extends MessageEncoder<ServiceKillSwitchRequest>
        implements MonoEncoder<ServiceKillSwitchRequest> {

    public static final ServiceKillSwitchRequestEncoder INSTANCE = new ServiceKillSwitchRequestEncoder();

    @Override
    public int getMessageType() {
        // Identifies this message kind; each message type id in these files is a different number.
        return 1066;
    }

    @Override
    public int size(ServiceKillSwitchRequest message) {
        // 8 bytes for the destination id plus 1 for the enable flag.
        return 9;
    }

    @Override
    protected int write(ServiceKillSwitchRequest message, MutableBuffer buffer, int offset) {
        offset = putLong(buffer, offset, message.getDestinationId());
        return putBoolean(buffer, offset, message.isEnable());
    }
}
