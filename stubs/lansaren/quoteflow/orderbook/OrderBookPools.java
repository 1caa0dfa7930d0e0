// Stand-in for the maker's order book library (lansaren.quoteflow): reuses the level and quote objects that books drop.
package lansaren.quoteflow.orderbook;

import java.util.ArrayDeque;

public class OrderBookPools {
    private final ArrayDeque<FullOrderBook.Level> levels = new ArrayDeque<>();
    private final ArrayDeque<FullOrderBook.Quote> quotes = new ArrayDeque<>();

    FullOrderBook.Level level() {
        FullOrderBook.Level level = levels.poll();
        return level != null ? level : new FullOrderBook.Level();
    }

    void release(FullOrderBook.Level level) {
        levels.push(level);
    }

    FullOrderBook.Quote quote() {
        FullOrderBook.Quote quote = quotes.poll();
        return quote != null ? quote : new FullOrderBook.Quote();
    }

    void release(FullOrderBook.Quote quote) {
        quote.quoteId = null;
        quotes.push(quote);
    }
}
