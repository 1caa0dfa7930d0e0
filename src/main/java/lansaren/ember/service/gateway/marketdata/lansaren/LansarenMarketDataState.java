package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Duration;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.clock.CachedEpochClock;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.counter.Counter;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.InstrumentTypeConverter;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.algorithm.util.LogProcessorAdapter;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.MDCounterFactory;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.MDCounterType;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.SymbolCounters;
import lansaren.ember.service.gateway.marketdata.lansaren.enums.SymbolCheckResult;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.quoteflow.CallBackException;
import lansaren.quoteflow.orderbook.FullOrderBook;
import lansaren.quoteflow.orderbook.OrderBookPools;
import lansaren.quoteflow.orderbook.OrderBookWaitingSnapshotMode;
import lansaren.quoteflow.orderbook.interfaces.DisconnectBehaviour;
import lansaren.quoteflow.orderbook.interfaces.ExchangeOrderBook;
import lansaren.timebase.api.messages.DataModelType;
import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.timebase.api.messages.universal.BaseEntryInfo;
import lansaren.timebase.api.messages.universal.PackageHeader;
import lansaren.timebase.api.messages.universal.TradeEntryInfo;
import lansaren.util.collections.CharSeqToObjMap;
import lansaren.util.collections.generated.LongArrayList;
import lansaren.util.collections.generated.ObjectArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

/**
 * This class maintains state of a certain Lansaren market data gateway.
 * It populates order books from incoming market data and sends market data updates to subscribed clients.
 */
public class LansarenMarketDataState implements MarkedDataGatewayProcessor, MarketDataGatewaySecurityMetadataProvider {

    private static final Log log = LogFactory.getLog(LansarenMarketDataState.class);
    private final LogProcessorAdapter logProcessorAdapter = new LogProcessorAdapter(log);

    private final int maxLevelsToPublish;
    @Duration private final long minimumUpdateIntervalMs;
    private final long staleMarketDataTimeoutMs;

    private final EpochClock clock;
    private final CharSeqToObjMap<CharSequence, InstrumentData> orderBooks;

    private final ArrayList<String> symbols = new ArrayList<>();

    private int nextSymbolIndex = 0;

    private MarketDataUpdateSender updateSender;
    private final Counter mdPublishDelayBackPressure;

    private final boolean supportTrades;
    private final boolean enablePerSymbolCounters;

    private MDCounterFactory counterFactory;
    private FeedDataModelType inputFeedType;
    private TradeDataAccumulatorFactory accumulatorFactory;

    public LansarenMarketDataState(@Nullable String symbolsString, int maxLevelsToPublish,
                                 java.time.Duration minimumUpdateInterval, java.time.Duration staleMarketDataTimeout, EpochClock clock,
                                 MDCounterFactory counterFactory, boolean supportTrades, boolean enablePerSymbolCounters) {
        this.clock = clock;
        this.supportTrades = supportTrades;
        this.enablePerSymbolCounters = enablePerSymbolCounters;
        if (!CharSequenceUtil.isEmptyOrNull(symbolsString)) {
            // The list is split on commas with surrounding whitespace trimmed, so "A , B,C" yields
            // A, B and C; only these configured symbols take part in publishing, flushing and
            // staleness checks.
            symbols.addAll(Arrays.asList(symbolsString.split("\\s*,\\s*")));
        }

        // Without configured symbols the map starts at 256 entries because books are then created
        // on demand as messages arrive; otherwise twice the symbol count leaves headroom.
        this.orderBooks = new CharSeqToObjMap<>(symbols.isEmpty() ? 256 : symbols.size() * 2);

        this.maxLevelsToPublish = maxLevelsToPublish;
        this.minimumUpdateIntervalMs = minimumUpdateInterval.toMillis();
        this.staleMarketDataTimeoutMs = staleMarketDataTimeout.toMillis();

        this.mdPublishDelayBackPressure = counterFactory.makeServerCounter(MDCounterType.ServerMDPublishDelayBackPressure);
    }

    public void init(InstrumentSnapshot instrumentSnapshot, MarketDataUpdateSender updateSender, TradeDataAccumulatorFactory accumulatorFactory,
                     MDCounterFactory counterFactory, FeedDataModelType inputFeedType) {
        this.updateSender = updateSender;
        this.counterFactory = counterFactory;
        this.inputFeedType = inputFeedType;
        this.accumulatorFactory = accumulatorFactory;

        // Configured symbols missing from the instrument snapshot get no order book here; a later
        // market message for such a symbol still creates one in accept.
        int symbolCount = symbols.size();
        for (int i = 0; i < symbolCount; ++i) {
            String symbol = symbols.get(i);
            InstrumentUpdate instrument = instrumentSnapshot.get(symbol);
            if (instrument != null)
                createInstrumentData(symbol, instrument.getInstrumentType());
            else
                log.warn("Skipping symbol \"%s\" because it is missing in security metadata").with(symbol);
        }
    }
    /**
     * Must run after init, since it uses the counter factory, accumulator factory and feed type
     * that init sets.
     */
    private InstrumentData createInstrumentData(CharSequence symbol, InstrumentType instrumentType) {

        String symbolAsString = CharSequenceUtil.toString(symbol);
        SymbolCounters symbolCounters = new SymbolCounters(symbolAsString, counterFactory);
        TradeDataAccumulator tradeDataAccumulator = accumulatorFactory.create(symbolAsString, instrumentType, symbolCounters);
        InstrumentData result = new InstrumentData(symbolAsString, instrumentType, new OrderBookPools(), tradeDataAccumulator, symbolCounters, inputFeedType);

        orderBooks.put(symbolAsString, result);
        return result;
    }

    /**
     * Checks if a symbol can be used for subscription.
     * @param symbol the symbol to check
     * @return a code describing the validity of the symbol
     */
    public SymbolCheckResult checkSymbol(CharSequence symbol) {
        InstrumentData instrumentData = orderBooks.get(symbol, null);
        if (instrumentData == null)
            return SymbolCheckResult.UNKNOWN_SYMBOL;
        else if (instrumentData.isWaiting())
            return SymbolCheckResult.NO_MARKET_DATA;
        else
            return SymbolCheckResult.OK;
    }

    /**
     * Subscribes a client to market data for certain symbol.
     * @param symbol the symbol for which subscription request was received
     * @param subscriptionId the ID of the subscription request
     * @return the symbol of the order book if the symbol is known, null otherwise
     */
    @Nullable public String subscribeClient(long subscriptionId, CharSequence symbol) {
        InstrumentData instrumentData = orderBooks.get(symbol, null);
        if (instrumentData != null) {
            instrumentData.subscribeClient(subscriptionId);
            return (String) instrumentData.orderBook.getSymbol();
        }

        return null;
    }

    /**
     * Unsubscribes a client from market data for certain symbol.
     * @param symbol the symbol for which unsubscription request was received
     * @param subscriptionId the ID of the subscription
     * @return true if market data state has a record for a given symbol, false otherwise
     */
    public boolean unsubscribeClient(long subscriptionId, CharSequence symbol) {
        InstrumentData instrumentData = orderBooks.get(symbol, null);
        if (instrumentData != null) {
            instrumentData.unsubscribeClient(subscriptionId);
            return true;
        }
        return false;
    }

    /**
     * Polls the queue and sends full order book only if data has changed.
     *
     * @param limit maximum number of markets updated copied to the queue.
     * @return number of markets for which updates were sent.
     */
    @Override
    public int sendMarketUpdates(int limit) {
        boolean haveToCheckQueue = true;

        final long currentTime = clock.time();

        // Scanning resumes where the previous call stopped, so with a small limit every symbol
        // still gets its turn in round-robin order.
        int index = nextSymbolIndex;
        int marketsUpdated = 0;
        int symbolCount = symbols.size();
        if (symbolCount > 0) {
            // Indexes run from the saved start for exactly one full lap and are wrapped with
            // modulo, e.g. start 3 of 5 symbols visits 3,4,0,1,2.
            int endIndex = index + symbolCount;
            while (index < endIndex && marketsUpdated < limit) {
                if (haveToCheckQueue) {
                    // Queue space is checked again only after a market actually wrote to it, so
                    // symbols with nothing to send cost no extra check.
                    if (updateSender.queueHasSpaceForMarketData()) {
                        haveToCheckQueue = false;
                    } else {
                        // A full queue stops this pass and counts the back-pressure; the saved
                        // index lets the next call resume at the same symbol.
                        mdPublishDelayBackPressure.incrementOrdered();
                        break;
                    }
                }
                int wrappedIndex = index % symbolCount;
                int clientsUpdated = sendMarketUpdatesForSymbol(symbols.get(wrappedIndex), currentTime);
                if (clientsUpdated > 0) {
                    marketsUpdated++;
                    haveToCheckQueue = true;  //we need to check how much space left in the queue after copying update
                }
                ++index;
            }
            nextSymbolIndex = index % symbolCount;
        }

        return marketsUpdated;
    }

    @Override
    public int flushAccumulatedTrades(int limit) {
        if (!supportTrades) {
            return 0;
        }

        // Shares the round-robin cursor with sendMarketUpdates, so each call moves the starting
        // point for the other.
        int index = nextSymbolIndex;

        int symbolCount = symbols.size();
        int symbolsFlushed = 0;
        if (symbolCount > 0) {
            int endIndex = index + symbolCount;
            while (index < endIndex && symbolsFlushed < limit) {
                int wrappedIndex = index % symbolCount;
                int clientsUpdated = flushAccumulatedTradesForSymbol(symbols.get(wrappedIndex));
                // signum counts a symbol once whatever its subscriber count, and counts nothing
                // when zero clients were flushed.
                symbolsFlushed += Integer.signum(clientsUpdated);
                ++index;
            }
            nextSymbolIndex = index % symbolCount;
        }

        return symbolsFlushed;
    }

    /**
     * Checks whether at least one instrument has stale market data
     * @param now current time
     * @return the symbol of instrument that has stale market data or null if all is well
     */
    public String checkStaleMarketData(@Timestamp long now) {
        // A timeout of zero or less turns staleness checking off; only the first stale symbol
        // found is reported.
        if (staleMarketDataTimeoutMs > 0) {
            int symbolCount = symbols.size();
            for (int i = 0; i < symbolCount; ++i) {
                String symbol = symbols.get(i);
                InstrumentData instrumentData = orderBooks.get(symbol, null);
                if (instrumentData != null && instrumentData.isStaleMarketData(now))
                    return symbol;
            }
        }
        return null;
    }

    private int sendMarketUpdatesForSymbol(String symbol, long currentTime) {
        InstrumentData instrumentData = orderBooks.get(symbol, null);
        if (instrumentData == null)
            return 0;

        return instrumentData.sendMarketUpdates(updateSender, currentTime);
    }

    private int flushAccumulatedTradesForSymbol(String symbol) {
        InstrumentData instrumentData = orderBooks.get(symbol, null);
        if (instrumentData == null)
            return 0;

        return instrumentData.flushAccumulatedTrades();
    }

    /**
     * @return the symbol list this state publishes
     */
    @Override
    public List<String> getSymbolList() {
        return symbols;
    }

    /**
     * Processes incoming market data updates.
     * @param packageHeader the update
     * @param now current timestamp
     */
    @Override
    public void accept(MarketMessageInfo packageHeader, @Timestamp long now) {
        CharSequence symbol = packageHeader.getSymbol();
        InstrumentData instrumentData = orderBooks.get(symbol, null);
        // Symbols not configured get their book created lazily, using the instrument type carried
        // by the message.
        if (instrumentData == null) {
            instrumentData = createInstrumentData(symbol, InstrumentTypeConverter.convert(packageHeader.getInstrumentType()));
        }

        try {
            instrumentData.symbolCounters.getReceivedMarketMessages().incrementOrdered();
            instrumentData.applyMarketUpdate(packageHeader, now);
        }
        catch (Exception | AssertionError e) {
            // Any failure while applying an update leaves the book possibly inconsistent, so it is
            // cleared before the error is rethrown.
            instrumentData.discardOrderBook();
            throw e;
        }
    }

    void discardAllOrderBooks() {
        int symbolCount = symbols.size();
        for (int i = 0; i < symbolCount; ++i) {
            String symbol = symbols.get(i);
            InstrumentData instrumentData = orderBooks.get(symbol, null);
            if (instrumentData != null) {
                instrumentData.discardOrderBook();
            }
        }
    }

    void updateLastUpdateAgeCounters(CachedEpochClock clock) {
        if (!enablePerSymbolCounters)
            return;

        long now = clock.time();
        int symbolCount = symbols.size();
        for (int i = 0 ; i < symbolCount ; ++i) {
            String symbol = symbols.get(i);
            InstrumentData instrumentData = orderBooks.get(symbol, null);
            if (instrumentData != null) {
                // A book that never received an update (or was discarded) reports an age of zero
                // instead of a huge difference from Long.MIN_VALUE.
                long updateAge = instrumentData.lastLocalUpdateTimestamp == Long.MIN_VALUE ? 0 : now - instrumentData.lastLocalUpdateTimestamp;
                instrumentData.symbolCounters.getOrderBookUpdateAge().setOrdered(updateAge);
            }
        }
    }

    private DataModelType convert(FeedDataModelType feedType) {
        switch (feedType) {
            case LEVEL_1:
                return DataModelType.LEVEL_ONE;
            case LEVEL_2:
                return DataModelType.LEVEL_TWO;
            case LEVEL_3:
                return DataModelType.LEVEL_THREE;
        }

        throw new IllegalArgumentException("Unsupported feed type: " + feedType);
    }

    /**
     * An empty book, or one where any exchange still awaits a snapshot, is treated as not ready to
     * publish.
     */
    private static boolean isWaiting(FullOrderBook orderBook) {
        int size = orderBook.size();

        if (size == 0)
            return true;

        for (int i = 0; i < size; i++) {
            ExchangeOrderBook exchangeOrderBook = orderBook.get(i);
            if (exchangeOrderBook.isWaitingForSnapshot())
                return true;
        }

        return false;
    }

    /**
     * This class maintains the state of a single instrument's order book and its subscribers
     */
    private final class InstrumentData {
        private final MDFullOrderBook orderBook;
        private final LongArrayList subscriptions = new LongArrayList();
        private final TradeDataAccumulator tradeDataAccumulator;
        private final SymbolCounters symbolCounters;

        @Timestamp private long lastOrderBookUpdate = Long.MIN_VALUE;
        @Timestamp private long lastLocalUpdateTimestamp = Long.MIN_VALUE;

        int  subscriptionIndexShift = 0;    // rotates the order in which subscribers receive updates
        boolean modified = false;           // set when the order book or subscriptions change, cleared after publishing
        long nextUpdate = Long.MIN_VALUE;   // earliest time the next update may be published

        private InstrumentData(String symbol, InstrumentType instrumentType, OrderBookPools bookPools,
                               TradeDataAccumulator tradeDataAccumulator, SymbolCounters symbolCounters,
                               FeedDataModelType inputFeedType) {
            this.symbolCounters = symbolCounters;
            // Level 1 feeds carry no snapshots, so their books start ready; deeper feeds wait for
            // a snapshot first.
            OrderBookWaitingSnapshotMode waitingSnapshotMode = inputFeedType == FeedDataModelType.LEVEL_1 ?
                    OrderBookWaitingSnapshotMode.NOT_WAITING_FOR_SNAPSHOT : OrderBookWaitingSnapshotMode.WAITING_FOR_SNAPSHOT;
            this.orderBook = new MDFullOrderBook(symbol, instrumentType,
                    waitingSnapshotMode, bookPools, convert(inputFeedType));
            this.orderBook.setLogger(logProcessorAdapter);
            this.orderBook.setDisconnectBehaviour(DisconnectBehaviour.CLEAR_EXCHANGE);
            this.tradeDataAccumulator = tradeDataAccumulator;
        }

        /**
         * Applies updates and marks the order book as modified.
         *
         * @param msg market data package with updates
         * @param now current timestamp
         */
        public void applyMarketUpdate(MarketMessageInfo msg, @Timestamp long now) {
            // Marked before applying so that a partly applied update still triggers publishing
            // unless discardOrderBook clears the flag.
            modified = true;
            orderBook.update(msg);
            // Prefers the source timestamp when present, falling back to the message timestamp.
            lastOrderBookUpdate = msg.hasOriginalTimestamp() ? msg.getOriginalTimestamp() : msg.getTimeStampMs();
            lastLocalUpdateTimestamp = now;

            // Trades are accumulated only while someone is subscribed, so unsubscribed symbols do
            // not build up trade data.
            if (!subscriptions.isEmpty() && LansarenMarketDataState.this.supportTrades) {
                if (msg instanceof PackageHeader) {
                    acceptTrades((PackageHeader) msg);
                }
            }
        }

        private void acceptTrades(PackageHeader msg) {
            ObjectArrayList<BaseEntryInfo> entries = msg.getEntries();
            int size = entries.size();
            for (int i = 0; i < size; ++i) {
                BaseEntryInfo entry = entries.get(i);
                if (entry instanceof TradeEntryInfo) {
                    tradeDataAccumulator.addTradeRecord((TradeEntryInfo)entry, subscriptions, subscriptionIndexShift);
                }
            }
        }

        /**
         * Adds a client to the list of subscribers
         * @param subscriptionId the ID of the market data subscription to add
         */
        public void subscribeClient(long subscriptionId) {
            modified = true;
            subscriptions.add(subscriptionId);
        }

        /**
         * Removes a client from the list of subscribers and discards accumulated trades when no subscribers remain
         * @param subscriptionId the ID of the market data subscription to remove
         */
        public void unsubscribeClient(long subscriptionId) {
            int index = subscriptions.indexOf(subscriptionId);
            if (index >= 0) {
                subscriptions.removeLong(index);
                // Keeps the rotation start on the same subscriber after an earlier entry is
                // removed from the list.
                if (subscriptionIndexShift > index) {
                    --subscriptionIndexShift;
                }
            }

            // With no subscribers left, any accumulated trades have no recipients and are dropped.
            if (subscriptions.isEmpty()) {
                tradeDataAccumulator.clear();
            }
        }

        /**
         * Copies updated order book into outgoing buffer and sends out copies.
         *
         * @param updateSender the object that sends market data updates to clients
         * @param currentTime the current time
         * @return number of subscribed clients, or 0 if nothing was published
         */
        public int sendMarketUpdates(MarketDataUpdateSender updateSender, long currentTime) {
            // Updates are throttled: at most one publication per minimumUpdateIntervalMs, and only
            // when something changed.
            if (!modified || currentTime < nextUpdate) {
                // no copy - no update.
                return 0;
            } else if (isWaiting()) {
                //Can't copy order book if it is not ready yet.
                return 0;
            }

            int clientCount = subscriptions.size();
            if (clientCount > 0) {
                // Pending trades go out before the book snapshot, in the same rotated subscriber
                // order.
                tradeDataAccumulator.flush(subscriptions, this.subscriptionIndexShift);
                //Copies a book to a temp builder using update sender
                updateSender.copyOrderBook(orderBook, maxLevelsToPublish, lastOrderBookUpdate);

                int recipientCount = 0;
                final int endIndex = subscriptionIndexShift + clientCount;
                // Delivery starts at the rotation offset and wraps, e.g. shift 2 of 4 clients
                // sends to 2,3,0,1.
                for (int i = subscriptionIndexShift; i < endIndex; ++i) {
                    long subscriptionId = subscriptions.getLong(i % clientCount);
                    if (MarketDataSubscriptionManager.isSubscribedForOrderBook(subscriptionId)) {
                        ++recipientCount;
                        updateSender.sendMarketDataUpdate(subscriptionId);
                    }
                }
                updateSender.updateCounters(symbolCounters, recipientCount);

                updateSubscriptionIndexShift(clientCount);
            }

            this.nextUpdate = currentTime + minimumUpdateIntervalMs;
            modified = false;

            // Returns the subscriber count even if none wanted the order book, so the caller still
            // rechecks queue space.
            return clientCount;
        }

        public int flushAccumulatedTrades() {
            if (tradeDataAccumulator.hasAccumulatedData()) {
                int clientCount = subscriptions.size();
                if (clientCount > 0) {
                    tradeDataAccumulator.flush(subscriptions, this.subscriptionIndexShift);
                    updateSubscriptionIndexShift(clientCount);
                }
                return clientCount;
            }
            return 0;
        }

        private void updateSubscriptionIndexShift(int clientCount) {
            // Moves the starting subscriber back by one with wraparound, e.g. shift 0 of 3 clients
            // becomes 2, spreading first-delivery fairly.
            this.subscriptionIndexShift = (subscriptionIndexShift + clientCount - 1) % clientCount;
        }

        public boolean isWaiting() {
            return LansarenMarketDataState.isWaiting(orderBook);
        }

        public boolean isStaleMarketData(@Timestamp long now) {
            return staleMarketDataTimeoutMs > 0 && lastLocalUpdateTimestamp != Long.MIN_VALUE &&
                lastLocalUpdateTimestamp < now - staleMarketDataTimeoutMs;
        }

        public void discardOrderBook() {
            try {
                orderBook.clear();
                // Timestamps reset to the never-updated marker so age and staleness checks ignore
                // this book until new data arrives.
                lastOrderBookUpdate = Long.MIN_VALUE;
                lastLocalUpdateTimestamp = Long.MIN_VALUE;
            } catch (CallBackException e) {
                throw new RuntimeException(e);
            }
            // No publishing is due after a discard until a new update arrives.
            modified = false;
        }

        @Timestamp
        public long getLastLocalUpdateTimestamp() {
            return lastLocalUpdateTimestamp;
        }
    }
}
