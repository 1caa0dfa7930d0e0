/*
 * Instrument update for a bond. It adds issuer, par amount, coupon terms, maturity, settlement
 * days and the coupon schedule to the common instrument fields.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.util.collections.generated.LongArrayList;

public interface BondUpdate extends InstrumentUpdate {
    CharSequence getIssuer();
    double getParAmount();
    double getCoupon();
    int getCouponFrequency();
    @Timestamp long getMaturity();
    int getDaysToSettle();
    @Timestamp long getFirstCouponDate();
    LongArrayList getCouponDates();
}
