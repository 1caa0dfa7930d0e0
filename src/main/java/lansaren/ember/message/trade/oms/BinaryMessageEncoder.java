/*
 * Encodes the binary message as message type 1040 with a single long destination id, so size is a
 * fixed 8 bytes to match the one putLong. It writes no trade API header.
 */
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class BinaryMessageEncoder extends MessageEncoder<BinaryMessage> implements MonoEncoder<BinaryMessage> {

    public static final BinaryMessageEncoder INSTANCE = new BinaryMessageEncoder();

    @Override
    public int getMessageType() {
        return 1040;
    }

    @Override
    public int size(BinaryMessage message) {
        return 8;
    }

    @Override
    protected int write(BinaryMessage message, MutableBuffer buffer, int offset) {
        return putLong(buffer, offset, message.getDestinationId());
    }
}
