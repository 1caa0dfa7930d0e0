/*
 * Encodes a custom attribute as an int key followed by its text value.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.ember.message.common.MessageEncoder;

public final class CustomAttributeEncoder extends MessageEncoder<CustomAttribute> {

    public static final CustomAttributeEncoder INSTANCE = new CustomAttributeEncoder();

    @Override
    public int size(CustomAttribute message) {
        // The 4 counts the int key written by putInt, and textSize adds the value that follows it.
        return 4 + textSize(message.getValue());
    }

    @Override
    protected int write(CustomAttribute message, MutableBuffer buffer, int offset) {
        offset = putInt(buffer, offset, message.getKey());
        return putText(buffer, offset, message.getValue());
    }
}
