package lansaren.ember.message.trade.oms;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.common.ApiMessage;

public interface PositionReport extends ApiMessage {
    @Timestamp long getTimestamp();
    boolean hasTimestamp();
    CharSequence getRequestId();
    boolean hasRequestId();
    CharSequence getProjection();
    boolean hasProjection();
    boolean isFound();
    boolean isLast();
    @Alphanumeric long getSrc();
    boolean hasSrc();
    @Alphanumeric long getDst();
    boolean hasDst();
    @Alphanumeric long getExchangeId();
    boolean hasExchangeId();
    CharSequence getAccount();
    boolean hasAccount();
    CharSequence getTrader();
    boolean hasTrader();
    CharSequence getTraderGroup();
    boolean hasTraderGroup();
    CharSequence getSymbol();
    boolean hasSymbol();
    CharSequence getUserData();
    boolean hasUserData();
    CharSequence getModuleKey();
    boolean hasModuleKey();
    CharSequence getPortfolioKey();
    boolean hasPortfolioKey();
    @Decimal long getSize();
    boolean hasSize();
    @Decimal long getAverageCost();
    boolean hasAverageCost();
    @Decimal long getRealizedPnL();
    boolean hasRealizedPnL();
    @Decimal long getUnrealizedPnL();
    boolean hasUnrealizedPnL();
    @Decimal long getMarketValue();
    boolean hasMarketValue();
    @Decimal long getTotalCommission();
    boolean hasTotalCommission();
}
