/*
 * Read-only view of a position report: the request it answers, found and last flags, the keys that
 * identify the position, its amounts, and an error message. Getters marked @Decimal return
 * Decimal64 values packed in longs, and those marked @Alphanumeric or @Timestamp return plain
 * longs.
 */
package lansaren.ember.message.trade.oms;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.common.ApiMessage;

public interface PositionReport extends ApiMessage {
    @Timestamp long getTimestamp();
    CharSequence getRequestId();
    CharSequence getProjection();
    boolean isFound();
    boolean isLast();
    @Alphanumeric long getSrc();
    @Alphanumeric long getDst();
    @Alphanumeric long getExchangeId();
    CharSequence getAccount();
    CharSequence getTrader();
    CharSequence getTraderGroup();
    CharSequence getSymbol();
    CharSequence getUserData();
    CharSequence getModuleKey();
    CharSequence getPortfolioKey();
    @Decimal long getSize();
    @Decimal long getAverageCost();
    @Decimal long getRealizedPnL();
    @Decimal long getUnrealizedPnL();
    @Decimal long getMarketValue();
    @Decimal long getTotalCommission();
    CharSequence getErrorMessage();
}
