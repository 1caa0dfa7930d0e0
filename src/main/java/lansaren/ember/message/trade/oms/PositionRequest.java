package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;

public interface PositionRequest {
    @Alphanumeric long getSourceId();
    boolean hasSourceId();
    @Alphanumeric long getDestinationId();
    boolean hasDestinationId();
    @Timestamp long getTimestamp();
    boolean hasTimestamp();
    CharSequence getRequestId();
    boolean hasRequestId();
    CharSequence getProjection();
    boolean hasProjection();
    @Alphanumeric long getSrc();
    boolean hasSrc();
    @Alphanumeric long getDst();
    boolean hasDst();
    @Alphanumeric long getExchangeId();
    boolean hasExchangeId();
    CharSequence getAccount();
    boolean hasAccount();
    CharSequence getTraderId();
    boolean hasTraderId();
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
}
