// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a request-for-quote answer with decimal prices.
package lansaren.timebase.api.messages.rfq;

import lansaren.timebase.api.messages.MarketMessageInfo;

public interface QuoteInfo extends MarketMessageInfo {
    long getBidPrice();

    long getOfferPrice();
}
