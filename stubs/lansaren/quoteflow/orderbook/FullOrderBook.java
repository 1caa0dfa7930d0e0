// Stand-in for the maker's order book library (lansaren.quoteflow): a book per symbol built from the level 1, 2 or 3 entries of
// snapshot and incremental packages, kept per exchange and merged by price.
package lansaren.quoteflow.orderbook;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.quoteflow.CallBackException;
import lansaren.quoteflow.orderbook.interfaces.DisconnectBehaviour;
import lansaren.quoteflow.orderbook.interfaces.ExchangeOrderBook;
import lansaren.quoteflow.orderbook.interfaces.FullBook;
import lansaren.quoteflow.orderbook.interfaces.OrderBookLevel;
import lansaren.quoteflow.orderbook.interfaces.OrderBookList;
import lansaren.quoteflow.orderbook.interfaces.OrderBookQuote;
import lansaren.timebase.api.messages.DataModelType;
import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.service.SecurityFeedStatusMessage;
import lansaren.timebase.api.messages.universal.BaseEntryInfo;
import lansaren.timebase.api.messages.universal.BookUpdateAction;
import lansaren.timebase.api.messages.universal.L1EntryInfo;
import lansaren.timebase.api.messages.universal.L2EntryNewInfo;
import lansaren.timebase.api.messages.universal.L2EntryUpdate;
import lansaren.timebase.api.messages.universal.L3EntryNew;
import lansaren.timebase.api.messages.universal.L3EntryUpdate;
import lansaren.timebase.api.messages.universal.PackageHeaderInfo;
import lansaren.timebase.api.messages.universal.PackageType;
import lansaren.util.collections.generated.ObjectArrayList;

import rtmath.containers.BufferedLinkedList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * A snapshot package replaces the books of the exchanges it has entries for; an incremental one changes them (level 2 by
 * level index, level 3 by quote id) unless the exchange waits for a snapshot. The book takes only the entries of its data
 * model. An increment that does not fit the book is logged and the exchange is cleared.
 */
public class FullOrderBook implements FullBook {
    private final CharSequence symbol;
    private final OrderBookWaitingSnapshotMode waitingMode;
    private final OrderBookPools pools;
    private final DataModelType dataModelType;
    private final ArrayList<ExchangeBook> exchanges = new ArrayList<>();
    private final ArrayList<Level> bids = new ArrayList<>();
    private final ArrayList<Level> asks = new ArrayList<>();
    private final ArrayList<OrderBookQuote> bidQuotes = new ArrayList<>();
    private final ArrayList<OrderBookQuote> askQuotes = new ArrayList<>();
    private final TopList<OrderBookLevel> topBids = new TopList<>();
    private final TopList<OrderBookLevel> topAsks = new TopList<>();
    private final TopList<OrderBookQuote> topBidQuotes = new TopList<>();
    private final TopList<OrderBookQuote> topAskQuotes = new TopList<>();
    private Consumer<CharSequence> logger;
    private DisconnectBehaviour disconnectBehaviour;
    private int packages;

    public FullOrderBook(String symbol, OrderBookWaitingSnapshotMode waitingMode) {
        this(symbol, waitingMode, new OrderBookPools(), DataModelType.LEVEL_TWO);
    }

    public FullOrderBook(CharSequence symbol, OrderBookWaitingSnapshotMode waitingMode, OrderBookPools pools, DataModelType dataModelType) {
        this.symbol = symbol;
        this.waitingMode = waitingMode;
        this.pools = pools;
        this.dataModelType = dataModelType;
    }

    public void setLogger(Consumer<CharSequence> logger) {
        this.logger = logger;
    }

    public void setDisconnectBehaviour(DisconnectBehaviour disconnectBehaviour) {
        this.disconnectBehaviour = disconnectBehaviour;
    }

    public CharSequence getSymbol() {
        return symbol;
    }

    /** Number of exchanges that fed this book since it was created or cleared. */
    public int size() {
        return exchanges.size();
    }

    public ExchangeOrderBook get(int index) {
        return exchanges.get(index);
    }

    @Override
    public void update(MarketMessageInfo msg) {
        if (msg instanceof PackageHeaderInfo) {
            PackageHeaderInfo pkg = (PackageHeaderInfo) msg;
            boolean snapshot = pkg.getPackageType() == PackageType.VENDOR_SNAPSHOT || pkg.getPackageType() == PackageType.PERIODICAL_SNAPSHOT;
            packages++;
            ObjectArrayList<BaseEntryInfo> entries = pkg.getEntries();
            for (int i = 0; i < entries.size(); i++)
                if (accepts(entries.get(i)))
                    apply(entries.get(i), snapshot);
        } else if (msg instanceof SecurityFeedStatusMessage && disconnectBehaviour == DisconnectBehaviour.CLEAR_EXCHANGE) {
            for (int i = 0; i < exchanges.size(); i++)
                reset(exchanges.get(i), waitingMode == OrderBookWaitingSnapshotMode.WAITING_FOR_SNAPSHOT);
        }
    }

    public void clear() throws CallBackException {
        for (int i = 0; i < exchanges.size(); i++)
            reset(exchanges.get(i), true);
        exchanges.clear();
    }

    @Override
    public OrderBookLevel getBestBidLevel() {
        return bids.isEmpty() ? null : bids.get(0);
    }

    @Override
    public OrderBookLevel getBestAskLevel() {
        return asks.isEmpty() ? null : asks.get(0);
    }

    public OrderBookList<OrderBookLevel> getTopLevels(int max, QuoteSide side) {
        return side == QuoteSide.BID ? topBids.of(bids, max) : topAsks.of(asks, max);
    }

    /** The quotes of the best levels in price then arrival order, at most max of them. */
    public OrderBookList<OrderBookQuote> getTopQuotes(int max, QuoteSide side) {
        ArrayList<Level> levels = side == QuoteSide.BID ? bids : asks;
        ArrayList<OrderBookQuote> result = side == QuoteSide.BID ? bidQuotes : askQuotes;
        result.clear();
        for (int i = 0; i < levels.size() && result.size() < max; i++) {
            BufferedLinkedList<OrderBookQuote> quotes = levels.get(i).quotes;
            for (int key = quotes.getFirstKey(); key >= 0 && result.size() < max; key = quotes.next(key))
                result.add(quotes.getElementByKey(key));
        }
        return (side == QuoteSide.BID ? topBidQuotes : topAskQuotes).of(result, max);
    }

    private boolean accepts(BaseEntryInfo entry) {
        switch (dataModelType) {
            case LEVEL_ONE:
                return entry instanceof L1EntryInfo;
            case LEVEL_TWO:
                return entry instanceof L2EntryNewInfo || entry instanceof L2EntryUpdate;
            default:
                return entry instanceof L3EntryNew || entry instanceof L3EntryUpdate;
        }
    }

    private void apply(BaseEntryInfo entry, boolean snapshot) {
        ExchangeBook exchange = exchange(entry.getExchangeId());
        if (snapshot && exchange.snapshot != packages) {
            reset(exchange, false);
            exchange.snapshot = packages;
        }
        if (exchange.waiting)
            return;
        String problem = null;
        if (entry instanceof L1EntryInfo) {
            L1EntryInfo l1 = (L1EntryInfo) entry;
            ArrayList<Quote> side = exchange.side(l1.getSide());
            while (!side.isEmpty())
                drop(side.remove(side.size() - 1));
            if (Decimal64Utils.isFinite(l1.getPrice()))
                side.add(add(exchange, null, l1.getSide(), l1.getPrice(), l1.getSize()));
        } else if (entry instanceof L2EntryNewInfo) {
            L2EntryNewInfo l2 = (L2EntryNewInfo) entry;
            ArrayList<Quote> side = exchange.side(l2.getSide());
            if (l2.getLevel() < 0 || l2.getLevel() > side.size())
                problem = "new level " + l2.getLevel() + " of " + side.size();
            else
                side.add(l2.getLevel(), add(exchange, null, l2.getSide(), l2.getPrice(), l2.getSize()));
        } else if (entry instanceof L2EntryUpdate) {
            L2EntryUpdate l2 = (L2EntryUpdate) entry;
            ArrayList<Quote> side = exchange.side(l2.getSide());
            if (l2.getLevel() < 0 || l2.getLevel() >= side.size())
                problem = l2.getAction() + " of level " + l2.getLevel() + " of " + side.size();
            else if (l2.getAction() == BookUpdateAction.DELETE)
                drop(side.remove(l2.getLevel()));
            else
                change(side.get(l2.getLevel()), l2.getPrice(), l2.getSize());
        } else if (entry instanceof L3EntryNew) {
            L3EntryNew l3 = (L3EntryNew) entry;
            String id = String.valueOf(l3.getQuoteId());
            if (exchange.orders.containsKey(id))
                problem = "new quote " + id + " exists";
            else
                exchange.orders.put(id, add(exchange, id, l3.getSide(), l3.getPrice(), l3.getSize()));
        } else {
            L3EntryUpdate l3 = (L3EntryUpdate) entry;
            String id = String.valueOf(l3.getQuoteId());
            Quote quote = l3.getAction() == BookUpdateAction.DELETE ? exchange.orders.remove(id) : exchange.orders.get(id);
            if (quote == null)
                problem = l3.getAction() + " of unknown quote " + id;
            else if (l3.getAction() == BookUpdateAction.DELETE)
                drop(quote);
            else
                change(quote, l3.getPrice(), l3.getSize());
        }
        if (problem != null) {
            if (logger != null)
                logger.accept(symbol + " (" + AlphanumericCodec.decode(exchange.exchangeId) + "): " + problem + "; exchange book cleared");
            reset(exchange, waitingMode == OrderBookWaitingSnapshotMode.WAITING_FOR_SNAPSHOT);
        }
    }

    private ExchangeBook exchange(long exchangeId) {
        for (int i = 0; i < exchanges.size(); i++)
            if (exchanges.get(i).exchangeId == exchangeId)
                return exchanges.get(i);
        ExchangeBook result = new ExchangeBook(exchangeId, waitingMode == OrderBookWaitingSnapshotMode.WAITING_FOR_SNAPSHOT);
        exchanges.add(result);
        return result;
    }

    private void reset(ExchangeBook exchange, boolean waiting) {
        for (Quote quote : exchange.bids)
            drop(quote);
        for (Quote quote : exchange.asks)
            drop(quote);
        for (Quote quote : exchange.orders.values())
            drop(quote);
        exchange.bids.clear();
        exchange.asks.clear();
        exchange.orders.clear();
        exchange.waiting = waiting;
    }

    private Quote add(ExchangeBook exchange, CharSequence quoteId, QuoteSide side, long price, long size) {
        Quote quote = pools.quote();
        quote.exchangeId = exchange.exchangeId;
        quote.quoteId = quoteId;
        quote.bid = side == QuoteSide.BID;
        quote.price = price;
        quote.size = size;
        place(quote);
        return quote;
    }

    private void change(Quote quote, long price, long size) {
        if (Decimal64Utils.isEqual(quote.price, price)) {
            quote.size = size;
            quote.level.sum();
        } else {
            remove(quote);
            quote.price = price;
            quote.size = size;
            place(quote);
        }
    }

    /** Puts the quote last in the level of its price, creating the level in price order. */
    private void place(Quote quote) {
        ArrayList<Level> levels = quote.bid ? bids : asks;
        int low = 0;
        int high = levels.size();
        while (low < high) {
            int middle = (low + high) >>> 1;
            long price = levels.get(middle).price;
            if (Decimal64Utils.isEqual(price, quote.price)) {
                low = high = middle;
            } else if (quote.bid ? Decimal64Utils.isGreater(price, quote.price) : Decimal64Utils.isLess(price, quote.price)) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        Level level;
        if (low < levels.size() && Decimal64Utils.isEqual(levels.get(low).price, quote.price)) {
            level = levels.get(low);
        } else {
            level = pools.level();
            level.price = quote.price;
            levels.add(low, level);
        }
        quote.level = level;
        quote.key = level.quotes.add(quote);
        level.sum();
    }

    /** Takes the quote out of its level (dropping an emptied level); the caller drops or re-places it. */
    private void remove(Quote quote) {
        Level level = quote.level;
        level.quotes.remove(quote.key);
        if (level.quotes.getFirstKey() >= 0) {
            level.sum();
        } else {
            (quote.bid ? bids : asks).remove(level);
            pools.release(level);
        }
        quote.level = null;
    }

    private void drop(Quote quote) {
        remove(quote);
        pools.release(quote);
    }

    static final class Level implements OrderBookLevel {
        private final BufferedLinkedList<OrderBookQuote> quotes = new BufferedLinkedList<>();
        private long price;
        private long size;

        void sum() {
            size = Decimal64Utils.ZERO;
            for (int key = quotes.getFirstKey(); key >= 0; key = quotes.next(key))
                size = Decimal64Utils.add(size, quotes.getElementByKey(key).getSize());
        }

        @Override
        public long getPrice() {
            return price;
        }

        @Override
        public long getSize() {
            return size;
        }

        @Override
        public BufferedLinkedList<OrderBookQuote> getQuotes() {
            return quotes;
        }
    }

    static final class Quote implements OrderBookQuote {
        CharSequence quoteId;
        private Level level;
        private long exchangeId;
        private boolean bid;
        private long price;
        private long size;
        private int key;

        @Override
        public long getPrice() {
            return price;
        }

        @Override
        public long getSize() {
            return size;
        }

        @Override
        public CharSequence getQuoteId() {
            return quoteId;
        }

        @Override
        public long getExchangeId() {
            return exchangeId;
        }
    }

    private static final class ExchangeBook implements ExchangeOrderBook {
        private final long exchangeId;
        private final ArrayList<Quote> bids = new ArrayList<>();
        private final ArrayList<Quote> asks = new ArrayList<>();
        private final HashMap<String, Quote> orders = new HashMap<>();
        private boolean waiting;
        private int snapshot = -1;

        private ExchangeBook(long exchangeId, boolean waiting) {
            this.exchangeId = exchangeId;
            this.waiting = waiting;
        }

        private ArrayList<Quote> side(QuoteSide side) {
            return side == QuoteSide.BID ? bids : asks;
        }

        @Override
        public boolean isWaitingForSnapshot() {
            return waiting;
        }
    }

    private static final class TopList<T> implements OrderBookList<T> {
        private List<? extends T> items;
        private int size;

        private TopList<T> of(List<? extends T> items, int max) {
            this.items = items;
            this.size = Math.min(max, items.size());
            return this;
        }

        @Override
        public int size() {
            return size;
        }

        @Override
        public T getObjectAt(int index) {
            return items.get(index);
        }
    }
}
