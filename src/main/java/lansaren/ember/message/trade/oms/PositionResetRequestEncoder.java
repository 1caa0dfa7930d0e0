/*
 * Serializes a PositionResetRequest through the shared INSTANCE as the timestamp, the projection,
 * then the daily flag.
 */
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class PositionResetRequestEncoder extends MessageEncoder<PositionResetRequest>
        implements MonoEncoder<PositionResetRequest> {

    public static final PositionResetRequestEncoder INSTANCE = new PositionResetRequestEncoder();

    @Override
    public int getMessageType() {
        return 1053;
    }

    @Override
    public int size(PositionResetRequest message) {
        // 9 is one 8-byte timestamp plus one byte for the daily boolean. The projection's textSize
        // is the only part that varies with the message.
        return 9 + textSize(message.getProjection());
    }

    @Override
    protected int write(PositionResetRequest message, MutableBuffer buffer, int offset) {
        offset = putLong(buffer, offset, message.getTimestamp());
        offset = putText(buffer, offset, message.getProjection());
        return putBoolean(buffer, offset, message.isDaily());
    }
}
