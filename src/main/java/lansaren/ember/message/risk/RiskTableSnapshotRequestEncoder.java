/*
 * Writes a risk table snapshot request under a fixed message type: source id, destination id,
 * request id and projection, in that order.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class RiskTableSnapshotRequestEncoder extends MessageEncoder<RiskTableSnapshotRequest>
        implements MonoEncoder<RiskTableSnapshotRequest> {

    public static final RiskTableSnapshotRequestEncoder INSTANCE = new RiskTableSnapshotRequestEncoder();

    @Override
    public int getMessageType() {
        // A fixed type code returned for every request this encoder writes.
        return 1070;
    }

    @Override
    public int size(RiskTableSnapshotRequest message) {
        // The 16 covers the two 8-byte longs written first; the two texts add their own textSize.
        return 16 + textSize(message.getRequestId()) + textSize(message.getProjection());
    }

    @Override
    protected int write(RiskTableSnapshotRequest message, MutableBuffer buffer, int offset) {
        offset = putLong(buffer, offset, message.getSourceId());
        offset = putLong(buffer, offset, message.getDestinationId());
        offset = putText(buffer, offset, message.getRequestId());
        return putText(buffer, offset, message.getProjection());
    }
}
