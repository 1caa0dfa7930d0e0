/*
 * Writes a risk condition as its projection key followed by its text value, through a shared
 * INSTANCE.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.ember.message.common.MessageEncoder;

public final class RiskConditionEncoder extends MessageEncoder<RiskCondition> {

    public static final RiskConditionEncoder INSTANCE = new RiskConditionEncoder();

    @Override
    public int size(RiskCondition message) {
        // The 1 counts the enum that write puts before the text, so size and write must change
        // together.
        return 1 + textSize(message.getValue());
    }

    @Override
    protected int write(RiskCondition message, MutableBuffer buffer, int offset) {
        offset = putEnum(buffer, offset, message.getProjectionKey());
        return putText(buffer, offset, message.getValue());
    }
}
