/*
 * Writes a risk table command as its type followed by its condition and limit lists. Each list
 * element is delegated to RiskConditionEncoder or RiskLimitEncoder.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.ember.message.common.MessageEncoder;

public final class RiskTableCommandEncoder extends MessageEncoder<RiskTableCommand> {

    public static final RiskTableCommandEncoder INSTANCE = new RiskTableCommandEncoder();

    @Override
    public int size(RiskTableCommand message) {
        // The 1 counts the command type enum. Each list part is sized by the same element encoder
        // that write uses for it.
        return 1 + listSize(message.getConditions(), RiskConditionEncoder.INSTANCE)
                + listSize(message.getLimits(), RiskLimitEncoder.INSTANCE);
    }

    @Override
    protected int write(RiskTableCommand message, MutableBuffer buffer, int offset) {
        offset = putEnum(buffer, offset, message.getCmdType());
        offset = putList(buffer, offset, message.getConditions(), RiskConditionEncoder.INSTANCE);
        return putList(buffer, offset, message.getLimits(), RiskLimitEncoder.INSTANCE);
    }
}
