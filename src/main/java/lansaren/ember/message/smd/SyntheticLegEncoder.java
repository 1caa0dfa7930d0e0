/*
 * Encodes a synthetic leg as its symbol text followed by the decimal ratio as a long.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.ember.message.common.MessageEncoder;

public final class SyntheticLegEncoder extends MessageEncoder<SyntheticLeg> {

    public static final SyntheticLegEncoder INSTANCE = new SyntheticLegEncoder();

    @Override
    public int size(SyntheticLeg message) {
        // Eight bytes for the ratio long plus the symbol's text size, matching the two puts in
        // write.
        return 8 + textSize(message.getSymbol());
    }

    @Override
    protected int write(SyntheticLeg message, MutableBuffer buffer, int offset) {
        offset = putText(buffer, offset, message.getSymbol());
        return putLong(buffer, offset, message.getRatio());
    }
}
