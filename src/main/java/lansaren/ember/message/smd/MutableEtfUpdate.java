/*
 * Holds an Etf instrument update, adding an underlying text and a leverage value to the base
 * instrument fields, with copying, equality and text output layered over the base class versions.
 */
package lansaren.ember.message.smd;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;
import static lansaren.ember.message.common.MessageUtil.same;

public class MutableEtfUpdate extends MutableInstrumentUpdate implements EtfUpdate {

    private CharSequence underlying;
    /**
     * NaN marks leverage as unset.
     */
    private double leverage = Double.NaN;

    public MutableEtfUpdate() {
    }

    public MutableEtfUpdate(EtfUpdate message) {
        copyFrom(message);
    }

    public CharSequence getUnderlying() { return underlying; }
    public void setUnderlying(CharSequence underlying) { this.underlying = underlying; }

    public double getLeverage() { return leverage; }
    public void setLeverage(double leverage) { this.leverage = leverage; }

    public void copyFrom(EtfUpdate message) {
        super.copyFrom(message);
        underlying = copyOf(message.getUnderlying());
        // Leverage is a primitive double and is copied by plain assignment.
        leverage = message.getLeverage();
    }

    @Override
    public MutableEtfUpdate copy() {
        return new MutableEtfUpdate(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        final MutableEtfUpdate that = (MutableEtfUpdate) o;
        // Double.compare treats two NaN leverages as equal, so two messages with unset leverage
        // match, but it tells 0.0 and -0.0 apart, unlike ==.
        return same(underlying, that.underlying)
                && Double.compare(leverage, that.leverage) == 0;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "underlying", underlying);
        append(builder, "leverage", leverage);
    }
}
