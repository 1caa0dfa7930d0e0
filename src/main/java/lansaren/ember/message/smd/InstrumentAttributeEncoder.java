/*
 * Encodes one instrument attribute as two texts, key then value. It has no message type and serves
 * as the element encoder for the attributes list.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.ember.message.common.MessageEncoder;

public final class InstrumentAttributeEncoder extends MessageEncoder<InstrumentAttribute> {

    public static final InstrumentAttributeEncoder INSTANCE = new InstrumentAttributeEncoder();

    @Override
    public int size(InstrumentAttribute message) {
        // Both parts are variable-length text, so there is no fixed byte count.
        return textSize(message.getKey()) + textSize(message.getValue());
    }

    @Override
    protected int write(InstrumentAttribute message, MutableBuffer buffer, int offset) {
        offset = putText(buffer, offset, message.getKey());
        return putText(buffer, offset, message.getValue());
    }
}
