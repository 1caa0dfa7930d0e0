/*
 * Writes a risk update request under a fixed message type: two texts and then the command list,
 * each command through RiskTableCommandEncoder.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class RiskUpdateRequestEncoder extends MessageEncoder<RiskUpdateRequest>
        implements MonoEncoder<RiskUpdateRequest> {

    public static final RiskUpdateRequestEncoder INSTANCE = new RiskUpdateRequestEncoder();

    @Override
    public int getMessageType() {
        return 1060;
    }

    @Override
    public int size(RiskUpdateRequest message) {
        // There is no fixed part: every field is variable, so the size is the two text sizes plus
        // the list size, matching the three calls in write.
        return textSize(message.getRequestId()) + textSize(message.getProjection())
                + listSize(message.getCommands(), RiskTableCommandEncoder.INSTANCE);
    }

    @Override
    protected int write(RiskUpdateRequest message, MutableBuffer buffer, int offset) {
        offset = putText(buffer, offset, message.getRequestId());
        offset = putText(buffer, offset, message.getProjection());
        return putList(buffer, offset, message.getCommands(), RiskTableCommandEncoder.INSTANCE);
    }
}
