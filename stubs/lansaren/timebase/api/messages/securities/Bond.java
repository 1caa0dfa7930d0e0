// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a bond.
package lansaren.timebase.api.messages.securities;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.util.collections.generated.LongArrayList;

public class Bond extends GenericInstrument {
    private CharSequence issuer;
    private double parAmount = Double.NaN;
    private double coupon = Double.NaN;
    private int couponFrequency = Integer.MIN_VALUE;
    @Timestamp
    private long maturity = Long.MIN_VALUE;
    private int daysToSettle = Integer.MIN_VALUE;
    @Timestamp
    private long firstCouponDate = Long.MIN_VALUE;
    @Timestamp
    private LongArrayList couponDates;

    public CharSequence getIssuer() {
        return issuer;
    }

    public double getParAmount() {
        return parAmount;
    }

    public double getCoupon() {
        return coupon;
    }

    public int getCouponFrequency() {
        return couponFrequency;
    }

    public long getMaturity() {
        return maturity;
    }

    public int getDaysToSettle() {
        return daysToSettle;
    }

    public long getFirstCouponDate() {
        return firstCouponDate;
    }

    public LongArrayList getCouponDates() {
        return couponDates;
    }
}
