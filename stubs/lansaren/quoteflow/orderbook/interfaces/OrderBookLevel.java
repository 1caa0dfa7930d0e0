// Stand-in for the maker's order book library (lansaren.quoteflow): one price of one side, with the quotes of all exchanges at it.
package lansaren.quoteflow.orderbook.interfaces;

import rtmath.containers.BufferedLinkedList;

public interface OrderBookLevel {
    long getPrice();

    long getSize();

    BufferedLinkedList<OrderBookQuote> getQuotes();
}
