/*
 * Mutable custom attribute that decoders fill through setters; it can also be built from any
 * CustomAttribute. toString prints both fields inside CustomAttribute{...}.
 */
package lansaren.ember.message.trade;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableCustomAttribute implements CustomAttribute {

    /**
     * Starts at Integer.MIN_VALUE rather than 0 until a key is set.
     */
    private int key = Integer.MIN_VALUE;
    private CharSequence value;

    public MutableCustomAttribute() {
    }

    public MutableCustomAttribute(CustomAttribute message) {
        copyFrom(message);
    }

    public int getKey() { return key; }
    public void setKey(int key) { this.key = key; }

    public CharSequence getValue() { return value; }
    public void setValue(CharSequence value) { this.value = value; }

    public void copyFrom(CustomAttribute message) {
        key = message.getKey();
        // The text value passes through copyOf, while the int key is assigned directly.
        value = copyOf(message.getValue());
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("CustomAttribute{");
        append(builder, "key", key);
        append(builder, "value", value);
        return builder.append('}').toString();
    }
}
