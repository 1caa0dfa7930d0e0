/*
 * Holds an instrument update whose kind is given by a free-form customType text on top of the base
 * instrument fields. copyFrom, equals and appendTo each call the base version first, then handle
 * customType.
 */
package lansaren.ember.message.smd;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;
import static lansaren.ember.message.common.MessageUtil.same;

public class MutableCustomInstrumentUpdate extends MutableInstrumentUpdate implements CustomInstrumentUpdate {

    private CharSequence customType;

    public MutableCustomInstrumentUpdate() {
    }

    public MutableCustomInstrumentUpdate(CustomInstrumentUpdate message) {
        copyFrom(message);
    }

    public CharSequence getCustomType() { return customType; }
    public void setCustomType(CharSequence customType) { this.customType = customType; }

    public void copyFrom(CustomInstrumentUpdate message) {
        super.copyFrom(message);
        // The base fields are filled first, so customType is the only field this class adds.
        customType = copyOf(message.getCustomType());
    }

    @Override
    public MutableCustomInstrumentUpdate copy() {
        return new MutableCustomInstrumentUpdate(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        // Reached only when the base equals matched, which also guarantees o has this exact class.
        final MutableCustomInstrumentUpdate that = (MutableCustomInstrumentUpdate) o;
        return same(customType, that.customType);
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "customType", customType);
    }
}
