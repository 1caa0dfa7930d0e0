/*
 * Writes a snapshot reply under a fixed message type, putting fixed-width fields and variable
 * parts in one order that the decoder mirrors.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class RiskTableSnapshotResponseEncoder extends MessageEncoder<RiskTableSnapshotResponse>
        implements MonoEncoder<RiskTableSnapshotResponse> {

    public static final RiskTableSnapshotResponseEncoder INSTANCE = new RiskTableSnapshotResponseEncoder();

    @Override
    public int getMessageType() {
        // A fixed type code for replies, distinct from the code the request encoder returns.
        return 1071;
    }

    @Override
    public int size(RiskTableSnapshotResponse message) {
        // The 26 is the fixed part: three 8-byte longs give 24, and the last and success booleans
        // give 2. The texts and lists add their own sizes.
        return 26 + textSize(message.getRequestId()) + listSize(message.getConditions(), RiskConditionEncoder.INSTANCE)
                + listSize(message.getLimits(), RiskLimitEncoder.INSTANCE) + textSize(message.getErrorMessage());
    }

    @Override
    protected int write(RiskTableSnapshotResponse message, MutableBuffer buffer, int offset) {
        offset = putLong(buffer, offset, message.getSourceId());
        offset = putLong(buffer, offset, message.getDestinationId());
        offset = putLong(buffer, offset, message.getTimestamp());
        offset = putText(buffer, offset, message.getRequestId());
        offset = putList(buffer, offset, message.getConditions(), RiskConditionEncoder.INSTANCE);
        offset = putList(buffer, offset, message.getLimits(), RiskLimitEncoder.INSTANCE);
        offset = putBoolean(buffer, offset, message.isLast());
        offset = putBoolean(buffer, offset, message.isSuccess());
        return putText(buffer, offset, message.getErrorMessage());
    }
}
