package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface OrderNewRequest extends OrderEntryRequest {
    CharSequence getUserData();
    boolean hasUserData();
    CharSequence getModuleKey();
    boolean hasModuleKey();
    CharSequence getPortfolioKey();
    boolean hasPortfolioKey();
    @Alphanumeric long getParentSourceId();
    boolean hasParentSourceId();
    CharSequence getParentOrderId();
    boolean hasParentOrderId();
    CharSequence getTraderGroup();
    boolean hasTraderGroup();
    CharSequence getParty();
    boolean hasParty();
    CharSequence getClearingBroker();
    boolean hasClearingBroker();
    CharSequence getClearingAccount();
    boolean hasClearingAccount();
}
