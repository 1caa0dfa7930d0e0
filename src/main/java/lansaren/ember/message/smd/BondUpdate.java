package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.util.collections.generated.LongArrayList;

public interface BondUpdate extends InstrumentUpdate {
    CharSequence getIssuer();
    boolean hasIssuer();
    double getParAmount();
    boolean hasParAmount();
    double getCoupon();
    boolean hasCoupon();
    int getCouponFrequency();
    boolean hasCouponFrequency();
    @Timestamp long getMaturity();
    boolean hasMaturity();
    int getDaysToSettle();
    boolean hasDaysToSettle();
    @Timestamp long getFirstCouponDate();
    boolean hasFirstCouponDate();
    LongArrayList getCouponDates();
    boolean hasCouponDates();
}
