/*
 * Read view of a full new-order request: the order-entry fields plus user data, keys, parent
 * links, trader group, party and clearing details.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface OrderNewRequest extends OrderEntryRequest {
    CharSequence getUserData();
    CharSequence getModuleKey();
    CharSequence getPortfolioKey();
    @Alphanumeric long getParentSourceId();
    CharSequence getParentOrderId();
    CharSequence getTraderGroup();
    CharSequence getParty();
    CharSequence getClearingBroker();
    CharSequence getClearingAccount();
}
