/*
 * Encodes a synthetic update as the instrument-update body, then the rule text, then the leg list,
 * with each leg written by SyntheticLegEncoder.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class SyntheticUpdateEncoder extends InstrumentUpdateEncoder<SyntheticUpdate>
        implements MonoEncoder<SyntheticUpdate> {

    public static final SyntheticUpdateEncoder INSTANCE = new SyntheticUpdateEncoder();

    @Override
    public int getMessageType() {
        return 1209;
    }

    @Override
    public int size(SyntheticUpdate message) {
        // Must equal the bytes write emits: the base size, plus the rule text, plus the legs list,
        // laid out in the same order.
        return super.size(message) + textSize(message.getRule())
                + listSize(message.getLegs(), SyntheticLegEncoder.INSTANCE);
    }

    @Override
    protected int write(SyntheticUpdate message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getRule());
        return putList(buffer, offset, message.getLegs(), SyntheticLegEncoder.INSTANCE);
    }
}
