// Stand-in for the maker's order book library (lansaren.quoteflow): a book of all exchanges of one symbol, fed by market messages.
package lansaren.quoteflow.orderbook.interfaces;

import lansaren.timebase.api.messages.MarketMessageInfo;

public interface FullBook {
    void update(MarketMessageInfo msg);

    OrderBookLevel getBestBidLevel();

    OrderBookLevel getBestAskLevel();
}
