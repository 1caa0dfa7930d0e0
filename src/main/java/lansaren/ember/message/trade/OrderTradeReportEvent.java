/*
 * A trade event that adds a commission as a @Decimal long and its currency as an @Alphanumeric
 * long.
 */
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface OrderTradeReportEvent extends OrderTradeEvent {
    @Decimal long getCommission();
    boolean hasCommission();
    @Alphanumeric long getCommissionCurrency();
}
