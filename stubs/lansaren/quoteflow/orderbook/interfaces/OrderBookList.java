// Stand-in for the maker's order book library (lansaren.quoteflow): the top part of one side, best first.
package lansaren.quoteflow.orderbook.interfaces;

public interface OrderBookList<T> {
    int size();

    T getObjectAt(int index);
}
