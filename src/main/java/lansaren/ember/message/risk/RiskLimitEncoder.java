/*
 * Writes a risk limit as two texts, name then value, through the shared INSTANCE.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.ember.message.common.MessageEncoder;

public final class RiskLimitEncoder extends MessageEncoder<RiskLimit> {

    public static final RiskLimitEncoder INSTANCE = new RiskLimitEncoder();

    @Override
    public int size(RiskLimit message) {
        // There is no fixed part: the size is just the two text sizes, matching the two putText
        // calls in write.
        return textSize(message.getName()) + textSize(message.getValue());
    }

    @Override
    protected int write(RiskLimit message, MutableBuffer buffer, int offset) {
        offset = putText(buffer, offset, message.getName());
        return putText(buffer, offset, message.getValue());
    }
}
