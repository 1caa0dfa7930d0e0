// Stand-in for the maker's order book library (lansaren.quoteflow): a level of one exchange (level 1 and 2) or an order (level 3).
package lansaren.quoteflow.orderbook.interfaces;

public interface OrderBookQuote {
    long getPrice();

    long getSize();

    CharSequence getQuoteId();

    long getExchangeId();
}
