/*
 * Writes a risk update reply under a fixed message type, with the success flag between the request
 * id and the error text.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class RiskUpdateResponseEncoder extends MessageEncoder<RiskUpdateResponse>
        implements MonoEncoder<RiskUpdateResponse> {

    public static final RiskUpdateResponseEncoder INSTANCE = new RiskUpdateResponseEncoder();

    @Override
    public int getMessageType() {
        return 1061;
    }

    @Override
    public int size(RiskUpdateResponse message) {
        // The 1 is the single boolean for success; the three texts and the command list add their
        // own sizes.
        return 1 + textSize(message.getRequestId()) + textSize(message.getErrorMessage())
                + textSize(message.getProjection()) + listSize(message.getCommands(), RiskTableCommandEncoder.INSTANCE);
    }

    @Override
    protected int write(RiskUpdateResponse message, MutableBuffer buffer, int offset) {
        offset = putText(buffer, offset, message.getRequestId());
        // The flag sits second on the wire, so the decoder must read it right after the request
        // id.
        offset = putBoolean(buffer, offset, message.isSuccess());
        offset = putText(buffer, offset, message.getErrorMessage());
        offset = putText(buffer, offset, message.getProjection());
        return putList(buffer, offset, message.getCommands(), RiskTableCommandEncoder.INSTANCE);
    }
}
