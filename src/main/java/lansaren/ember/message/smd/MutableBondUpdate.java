/*
 * Mutable bond update that decoders fill field by field and that can copy, compare and print
 * itself. Bond fields sit beside the common fields kept by MutableInstrumentUpdate. Every method
 * that handles them calls the superclass first for the common part. copyFrom is the shared path
 * for the copy constructor and copy().
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.util.collections.generated.LongArrayList;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;
import static lansaren.ember.message.common.MessageUtil.copyOf;
import static lansaren.ember.message.common.MessageUtil.same;

public class MutableBondUpdate extends MutableInstrumentUpdate implements BondUpdate {

    private CharSequence issuer;
    /**
     * Numeric fields start at NaN or their type's minimum value, so a field that was never set or
     * copied keeps that marker.
     */
    private double parAmount = Double.NaN;
    private double coupon = Double.NaN;
    private int couponFrequency = Integer.MIN_VALUE;
    private @Timestamp long maturity = Long.MIN_VALUE;
    private int daysToSettle = Integer.MIN_VALUE;
    private @Timestamp long firstCouponDate = Long.MIN_VALUE;
    /**
     * Holds whatever list reference the setter or copyFrom gives it; BondUpdateDecoder sets the
     * list returned by getLongs.
     */
    private LongArrayList couponDates;

    public MutableBondUpdate() {
    }

    public MutableBondUpdate(BondUpdate message) {
        copyFrom(message);
    }

    public CharSequence getIssuer() { return issuer; }
    public void setIssuer(CharSequence issuer) { this.issuer = issuer; }

    public double getParAmount() { return parAmount; }
    public void setParAmount(double parAmount) { this.parAmount = parAmount; }

    public double getCoupon() { return coupon; }
    public void setCoupon(double coupon) { this.coupon = coupon; }

    public int getCouponFrequency() { return couponFrequency; }
    public void setCouponFrequency(int couponFrequency) { this.couponFrequency = couponFrequency; }

    public long getMaturity() { return maturity; }
    public void setMaturity(long maturity) { this.maturity = maturity; }

    public int getDaysToSettle() { return daysToSettle; }
    public void setDaysToSettle(int daysToSettle) { this.daysToSettle = daysToSettle; }

    public long getFirstCouponDate() { return firstCouponDate; }
    public void setFirstCouponDate(long firstCouponDate) { this.firstCouponDate = firstCouponDate; }

    public LongArrayList getCouponDates() { return couponDates; }
    public void setCouponDates(LongArrayList couponDates) { this.couponDates = couponDates; }

    /**
     * super.copyFrom handles the common fields first. Then the text and list go through copyOf,
     * while the primitives are assigned directly.
     */
    public void copyFrom(BondUpdate message) {
        super.copyFrom(message);
        issuer = copyOf(message.getIssuer());
        parAmount = message.getParAmount();
        coupon = message.getCoupon();
        couponFrequency = message.getCouponFrequency();
        maturity = message.getMaturity();
        daysToSettle = message.getDaysToSettle();
        firstCouponDate = message.getFirstCouponDate();
        couponDates = copyOf(message.getCouponDates());
    }

    @Override
    public MutableBondUpdate copy() {
        return new MutableBondUpdate(this);
    }

    @Override
    public boolean equals(Object o) {
        // The cast below depends on super.equals having returned true for o.
        if (!super.equals(o))
            return false;
        final MutableBondUpdate that = (MutableBondUpdate) o;
        // Double.compare counts two NaN values as equal and 0.0 and -0.0 as different, so NaN par
        // amounts on both sides compare equal.
        return same(issuer, that.issuer)
                && Double.compare(parAmount, that.parAmount) == 0
                && Double.compare(coupon, that.coupon) == 0
                && couponFrequency == that.couponFrequency
                && maturity == that.maturity
                && daysToSettle == that.daysToSettle
                && firstCouponDate == that.firstCouponDate
                && same(couponDates, that.couponDates);
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        // Common fields print first. Maturity and first coupon date go through appendTimestamp,
        // and the rest go through append.
        super.appendTo(builder);
        append(builder, "issuer", issuer);
        append(builder, "parAmount", parAmount);
        append(builder, "coupon", coupon);
        append(builder, "couponFrequency", couponFrequency);
        appendTimestamp(builder, "maturity", maturity);
        append(builder, "daysToSettle", daysToSettle);
        appendTimestamp(builder, "firstCouponDate", firstCouponDate);
        append(builder, "couponDates", couponDates);
    }
}
