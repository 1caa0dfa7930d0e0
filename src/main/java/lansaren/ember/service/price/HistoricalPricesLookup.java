/*
 * Replays stored market data from a start time to find the last known prices of each symbol.
 * lookupHistoricalPrices resolves the configured stream keys, opens one cursor over them filtered
 * by message types and symbols, and passes every message through a MarketDataProcessor. The nested
 * processor's updater writes into a SimplePriceInfo per symbol, created the first time the symbol
 * is seen. Later messages overwrite earlier values, so the result holds the latest trade, bid and
 * offer price reached for each symbol. Each call builds a new processor and a new result map.
 */
package lansaren.ember.service.price;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.service.price.api.PriceInfoUpdater;
import lansaren.ember.service.timebase.TimebaseUtil;
import lansaren.ember.timebase.util.ParentIgnoringTypeLoader;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.DXTickStream;
import lansaren.qsrv.hf.tickdb.pub.SelectionOptions;
import lansaren.qsrv.hf.tickdb.pub.TickCursor;
import lansaren.qsrv.hf.tickdb.pub.TickStream;
import lansaren.util.collections.CharSequenceToObjectMap;

import java.util.Arrays;

class HistoricalPricesLookup {
    private final String [] streams;
    private final String [] symbols;
    private final String [] types;
    private final long startTime;
    private final int maxNumExchanges;
    private final DXTickDB timebase;
    private final boolean useFullOrderBookProcessor;

    public HistoricalPricesLookup(String[] streams, String[] symbols, String[] types, long startTime, int maxNumExchanges, boolean useFullOrderBookProcessor, DXTickDB timebase) {
        this.streams = streams;
        this.symbols = symbols;
        this.types = types;
        this.startTime = startTime;
        this.maxNumExchanges = maxNumExchanges;
        this.useFullOrderBookProcessor = useFullOrderBookProcessor;
        this.timebase = timebase;
    }

    /**
     * Throws IllegalArgumentException if none of the stream keys resolve to a stream. Errors
     * raised by single messages are caught and logged inside MarketDataProcessor.process, so they
     * do not end the replay. The cursor is closed by try-with-resources even when the loop throws.
     */
    CharSequenceToObjectMap<SimplePriceInfo> lookupHistoricalPrices() {
        HistoricalMarketDataProcessor dataProcessor = new HistoricalMarketDataProcessor(maxNumExchanges, useFullOrderBookProcessor);
        SelectionOptions options = new SelectionOptions(false, false);
        options.typeLoader = ParentIgnoringTypeLoader.INSTANCE;

        final DXTickStream [] streams = TimebaseUtil.getStreams(timebase, this.streams);
        if (streams.length == 0) {
            throw new IllegalArgumentException("There are no market data streams for Pricing Service to use. Looks like none of historical streams exist: " + Arrays.toString(this.streams));
        }

        // The resolved DXTickStream array is cast to TickStream[], which Java's array covariance
        // allows.
        try (TickCursor cursor = timebase.select(startTime, options, types, symbols, (TickStream[]) streams)) {
            while (cursor.next()) {
                dataProcessor.process(cursor.getMessage());
            }
        }
        return dataProcessor.getResult();
    }

    private static class HistoricalMarketDataProcessor {
        /**
         * Initial capacity 1024; the map grows with the number of distinct symbols seen.
         */
        private final CharSequenceToObjectMap<SimplePriceInfo> prices = new CharSequenceToObjectMap<>(1024);
        private final MarketDataProcessor dataProcessor;

        HistoricalMarketDataProcessor(int maxExchanges, boolean useFullOrderBookProcessor) {
            dataProcessor = new MarketDataProcessor(maxExchanges, useFullOrderBookProcessor, new PriceInfoUpdater() {
                @Override
                public void setTradePrice(CharSequence symbol, @Decimal long tradePrice) {
                    // Callers in this package pass only finite trade prices: MarketDataProcessor
                    // checks with isValidPrice and FullOrderBookProcessor with isFinite.
                    assert (!Decimal64Utils.isNaN(tradePrice));

                    get(symbol).lastTradePrice = tradePrice;
                }

                @Override
                public void setBidOfferPrice(CharSequence symbol, @Decimal long bidPrice, @Decimal long offerPrice) {
                    final SimplePriceInfo prices = get(symbol);
                    // A NaN side keeps the value stored earlier. For example, a book with bids but
                    // no asks updates lastBidPrice and leaves lastOfferPrice as it was.
                    if (!Decimal64Utils.isNaN(bidPrice))
                        prices.lastBidPrice = bidPrice;
                    if (!Decimal64Utils.isNaN(offerPrice))
                        prices.lastOfferPrice = offerPrice;
                }
            });
        }

        void process(InstrumentMessage msg) {
            dataProcessor.process(msg);
        }

        private SimplePriceInfo get(CharSequence symbol) {
            SimplePriceInfo result = prices.get(symbol);
            if (result == null) {
                result = new SimplePriceInfo(symbol);
                // The map key is the SimplePriceInfo's symbol, not the CharSequence passed in.
                prices.put(result.getSymbol(), result);
            }
            return result;
        }

        /**
         * Returns the same map the updater writes into, not a copy.
         */
        CharSequenceToObjectMap<SimplePriceInfo> getResult() {
            return prices;
        }
    }
}
