/*
 * Serializes a PositionSnapshot through the shared INSTANCE, writing the text path first, then the
 * relative flag and the three decimal amounts.
 */
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class PositionSnapshotEncoder extends MessageEncoder<PositionSnapshot>
        implements MonoEncoder<PositionSnapshot> {

    public static final PositionSnapshotEncoder INSTANCE = new PositionSnapshotEncoder();

    @Override
    public int getMessageType() {
        return 1052;
    }

    @Override
    public int size(PositionSnapshot message) {
        // 25 is three 8-byte decimals plus one byte for the relative flag, and only the projection
        // path varies in length. The decimals go out as raw longs, so an unset Decimal64Utils.NULL
        // amount is written as it is.
        return 25 + textSize(message.getProjectionPath());
    }

    @Override
    protected int write(PositionSnapshot message, MutableBuffer buffer, int offset) {
        offset = putText(buffer, offset, message.getProjectionPath());
        offset = putBoolean(buffer, offset, message.isRelative());
        offset = putLong(buffer, offset, message.getSize());
        offset = putLong(buffer, offset, message.getAverageCost());
        return putLong(buffer, offset, message.getRealizedPnL());
    }
}
