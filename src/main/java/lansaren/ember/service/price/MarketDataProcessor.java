/*
 * Turns raw market data messages into calls on a PriceInfoUpdater. Trades, best bid/offer and bar
 * messages go to an NBBOProcessor, and its output channel calls back into processAggregatedL1.
 * Order book packages and feed status messages go to an OrderBookMessageProcessor chosen at
 * construction. RFQ quotes go straight to the updater, and other message types are ignored.
 * Exceptions on any path are caught and logged. A single countdown shared by both catch blocks
 * limits how many errors are logged, and one warning is printed when logging stops.
 */
package lansaren.ember.service.price;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.service.price.api.PriceInfoUpdater;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.gflog.LogLevel;
import lansaren.qsrv.hf.blocks.NBBOProcessor;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.timebase.api.messages.BarMessageInfo;
import lansaren.timebase.api.messages.BestBidOfferMessageInfo;
import lansaren.timebase.api.messages.TradeMessageInfo;
import lansaren.timebase.api.messages.rfq.QuoteInfo;
import lansaren.timebase.api.messages.service.SecurityFeedStatusMessage;
import lansaren.timebase.api.messages.universal.PackageHeaderInfo;

// This class is not thread safe
class MarketDataProcessor {

    private static final Log LOGGER = LogFactory.getLog("lansaren.ember.service.price");

    private final NBBOProcessor l1processor;
    private final OrderBookMessageProcessor orderBookProcessor;
    private final PriceInfoUpdater priceUpdater;
    /**
     * Error budget shared by process and processAggregatedL1. Each caught error decrements it. An
     * error is logged only while the value before decrementing is above zero, so errors 1 to 32
     * are logged. The value becomes 0 right after the 32nd, which prints the warning once. From
     * the 33rd error on, the value is negative and nothing more is printed.
     */
    private int maxNumberOfDataFeedErrors = 32;

    MarketDataProcessor(int maxNumExchanges, boolean useFullOrderBookProcessor, PriceInfoUpdater priceUpdater) {
        this.priceUpdater = priceUpdater;
        // The channel given to NBBOProcessor receives its output, and that is how trades, BBOs and
        // bars reach processAggregatedL1.
        l1processor  = new NBBOProcessor(new AbstractChannel<InstrumentMessage>() {
            @Override
            public void  send(InstrumentMessage instrumentMessage) {
                processAggregatedL1(instrumentMessage);
            }
        }, true, maxNumExchanges);

        // false selects SnapshotOnlyBookProcessor. The choice is fixed for the lifetime of this
        // processor.
        orderBookProcessor = useFullOrderBookProcessor ? new FullOrderBookProcessor() : new SnapshotOnlyBookProcessor();
    }

    /**
     * Errors inside processAggregatedL1 are caught there, so this catch sees errors from the
     * NBBOProcessor itself, the book processor and the quote path.
     */
    void process(InstrumentMessage msg) {
        LOGGER.debug("Handling message: %s").with(msg);
        try {
            if (msg instanceof TradeMessageInfo)
                l1processor.send(msg);
            else if (msg instanceof BestBidOfferMessageInfo)
                l1processor.send(msg);
            else if (msg instanceof BarMessageInfo)
                l1processor.send(msg);
            else if (msg instanceof PackageHeaderInfo)
                orderBookProcessor.process((PackageHeaderInfo) msg, priceUpdater);
            else if ( msg instanceof SecurityFeedStatusMessage) {
                orderBookProcessor.process((SecurityFeedStatusMessage) msg, priceUpdater);
            }
            else if (msg instanceof QuoteInfo) {
                processQuote((QuoteInfo) msg);
            }
        } catch (Throwable e) {
            // Post-decrement: the test uses the old value, and the second check sees the new one.
            if (maxNumberOfDataFeedErrors-- > 0)
                LOGGER.error("Error collecting prices: %s %s").with(msg).with(e);
            if (maxNumberOfDataFeedErrors == 0)
                LOGGER.warn().append("Suppressing further feed errors from pricing service. Shutdown UHF and check feed quality.").commit();
        }
    }

    private void processAggregatedL1(InstrumentMessage msg) {
        if (LOGGER.isEnabled(LogLevel.TRACE))
            LOGGER.trace("[PricingService] Handle message: %s").with(msg);

        try {
            if (msg instanceof TradeMessageInfo)
                processTrade((TradeMessageInfo)msg);
            else if (msg instanceof BestBidOfferMessageInfo)
                processBBO((BestBidOfferMessageInfo)msg);
            else if (msg instanceof BarMessageInfo)
                processBar((BarMessageInfo)msg);
        } catch (Throwable e) {
            if (maxNumberOfDataFeedErrors-- > 0)
                LOGGER.error("Error collecting prices: %s %s").with(msg).with(e);
            if (maxNumberOfDataFeedErrors == 0)
                LOGGER.warn().append("Suppressing further feed errors from pricing service. Shutdown UHF and check feed quality.").commit();
        }
    }

    private void processTrade(TradeMessageInfo trade) {
        // The price arrives as a double and is converted to Decimal64 only when it is neither NaN
        // nor infinite.
        double price = trade.getPrice();
        if (isValidPrice(price))
            priceUpdater.setTradePrice(trade.getSymbol(), Decimal64Utils.fromDouble(price));
    }

    private void processBBO(BestBidOfferMessageInfo msg) {
        // A side with no size is sent as Decimal64Utils.NULL instead of converting its price
        // field.
        long bidPrice = msg.hasBidSize() ? Decimal64Utils.fromDouble(msg.getBidPrice()) : Decimal64Utils.NULL;
        long offerPrice = msg.hasOfferSize() ? Decimal64Utils.fromDouble(msg.getOfferPrice()) : Decimal64Utils.NULL;

        priceUpdater.setBidOfferPrice(msg.getSymbol(), bidPrice, offerPrice);
    }

    private void processQuote(QuoteInfo msg) {
        // Quote prices are already Decimal64 longs and are passed on without the finiteness check
        // used for trades and bars.
        priceUpdater.setBidOfferPrice(msg.getSymbol(), msg.getBidPrice(), msg.getOfferPrice());
    }

    private void processBar(BarMessageInfo bar) {
        // A bar's close is reported as the last trade price, and it gets the same validity check
        // as a trade.
        if (isValidPrice(bar.getClose())) {
            priceUpdater.setTradePrice(bar.getSymbol(), Decimal64Utils.fromDouble(bar.getClose()));
        }
    }

    private static boolean isValidPrice(double price) {
        return !Double.isNaN(price) && !Double.isInfinite(price);
    }

}
