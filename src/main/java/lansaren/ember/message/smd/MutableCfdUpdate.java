/*
 * Holds a Cfd instrument update as a mutable message, adding a rollover timestamp and an
 * underlying text to the inherited instrument fields. Copying, equality and text output each run
 * the base class version first and then handle these two fields, so the base part is always
 * settled before them.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Timestamp;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;
import static lansaren.ember.message.common.MessageUtil.copyOf;
import static lansaren.ember.message.common.MessageUtil.same;

public class MutableCfdUpdate extends MutableInstrumentUpdate implements CfdUpdate {

    /**
     * Long.MIN_VALUE stands for a rollover date that has not been set yet.
     */
    private @Timestamp long rolloverDate = Long.MIN_VALUE;
    private CharSequence underlying;

    public MutableCfdUpdate() {
    }

    public MutableCfdUpdate(CfdUpdate message) {
        copyFrom(message);
    }

    public long getRolloverDate() { return rolloverDate; }
    public void setRolloverDate(long rolloverDate) { this.rolloverDate = rolloverDate; }

    public CharSequence getUnderlying() { return underlying; }
    public void setUnderlying(CharSequence underlying) { this.underlying = underlying; }

    public void copyFrom(CfdUpdate message) {
        super.copyFrom(message);
        rolloverDate = message.getRolloverDate();
        // Text goes through copyOf, while the timestamp, a primitive, is assigned directly.
        underlying = copyOf(message.getUnderlying());
    }

    @Override
    public MutableCfdUpdate copy() {
        return new MutableCfdUpdate(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        // The cast holds because the base equals already returned false for null or for any object
        // of another class.
        final MutableCfdUpdate that = (MutableCfdUpdate) o;
        return rolloverDate == that.rolloverDate
                && same(underlying, that.underlying);
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        appendTimestamp(builder, "rolloverDate", rolloverDate);
        append(builder, "underlying", underlying);
    }
}
