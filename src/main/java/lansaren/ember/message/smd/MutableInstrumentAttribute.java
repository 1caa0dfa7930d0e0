/*
 * Holds one key and value text pair attached to an instrument, as a mutable message compared by
 * value. equals compares both texts, hashCode uses only the key, and toString prints both inside
 * an InstrumentAttribute{...} wrapper.
 */
package lansaren.ember.message.smd;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;
import static lansaren.ember.message.common.MessageUtil.hash;
import static lansaren.ember.message.common.MessageUtil.same;

public class MutableInstrumentAttribute implements InstrumentAttribute {

    private CharSequence key;
    private CharSequence value;

    public MutableInstrumentAttribute() {
    }

    public MutableInstrumentAttribute(InstrumentAttribute message) {
        copyFrom(message);
    }

    public CharSequence getKey() { return key; }
    /**
     * Only the key has a presence test; it counts as present whenever the reference is non-null,
     * even if the text is empty.
     */
    public boolean hasKey() { return key != null; }
    public void setKey(CharSequence key) { this.key = key; }

    public CharSequence getValue() { return value; }
    public void setValue(CharSequence value) { this.value = value; }

    public void copyFrom(InstrumentAttribute message) {
        key = copyOf(message.getKey());
        value = copyOf(message.getValue());
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass())
            return false;
        final MutableInstrumentAttribute that = (MutableInstrumentAttribute) o;
        return same(key, that.key)
                && same(value, that.value);
    }

    @Override
    public int hashCode() {
        // Only the key feeds the hash, so attributes that share a key but differ in value get the
        // same hash.
        return hash(key);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("InstrumentAttribute{");
        append(builder, "key", key);
        append(builder, "value", value);
        return builder.append('}').toString();
    }
}
