// Stand-in for the maker's order book library (lansaren.quoteflow): the part of a book fed by one exchange.
package lansaren.quoteflow.orderbook.interfaces;

public interface ExchangeOrderBook {
    boolean isWaitingForSnapshot();
}
