/*
 * Keeps live prices up to date from Timebase streams on a worker thread. It can optionally seed
 * prices from history at construction and track settlement prices on a second worker. The
 * constructor builds everything in order: it resolves the stream list (adding "default-prices" if
 * that stream exists), runs the historical lookup, and then wraps the live consumer and the
 * optional settlement consumer in WorkerRunners. No thread starts until open(). Live and
 * historical data update the VolatilePriceInfo entries held by the base class. Settlement prices
 * go through getInstrumentPrices.
 */
package lansaren.ember.service.price;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.LoggingExceptionHandler;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.concurrent.WorkerRunner;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.anvil.util.delay.Delay;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.timebase.TimebaseUtil;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.timebase.api.messages.TradeMessageInfo;
import lansaren.timebase.api.messages.universal.BaseEntryInfo;
import lansaren.timebase.api.messages.universal.PackageHeader;
import lansaren.timebase.api.messages.universal.StatisticsEntry;
import lansaren.timebase.api.messages.universal.StatisticsType;

import java.util.List;
import java.util.concurrent.ThreadFactory;
import java.util.function.Consumer;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class TimebasePricingService extends AbstractLivePricingService {

    public static final String  DEFAULT_PRICES_STREAM = "default-prices";

    private final WorkerRunner  liveConsumer;

    private final WorkerRunner  settlementPricesConsumer;


    public TimebasePricingService(
            PricingServiceSettings settings,
            DXTickDB timebase,
            InstrumentSnapshot instrumentSnapshot,
            EpochClock epochClock,
            Delay reconnectInterval,
            IdleStrategy idleStrategy,
            ThreadFactory threadFactory)
    {
        super(instrumentSnapshot, settings.getMainCurrency());

        // The default stream is added only when it exists in the database, so a missing stream is
        // never requested.
        String defaultPrices = timebase.getStream(DEFAULT_PRICES_STREAM) != null ? DEFAULT_PRICES_STREAM : null;
        PricingServiceSettings.Subscription liveSubscription = settings.getLiveSubscription();

        TimebasePriceConsumer consumer = new TimebasePriceConsumer(
                toArray(liveSubscription.getStreams(), defaultPrices),
                TimebaseUtil.toArray(liveSubscription.getSymbols()),
                TimebaseUtil.toArray(liveSubscription.getTypes()),
                createMarketDataProcessor(settings.getExchanges(), settings.isUseFullOrderBookProcessor()),
                timebase,
                epochClock,
                reconnectInterval
        );

        // The lookup runs synchronously here, before the live consumer exists. History therefore
        // fills the price entries before any live update can reach them.
        if (settings.hasHistoricalStreamSubscription()) {
            queryHistoricalPrices(settings, epochClock, timebase);
        }

        this.liveConsumer = new WorkerRunner(
                threadFactory,
                consumer,
                idleStrategy,
                LoggingExceptionHandler.DEFAULT
        );

        // The settlementPriceConsumer field is set by its initializer before this constructor body
        // runs, so it is not null when it is passed on here.
        this.settlementPricesConsumer = createSettlementPricesConsumer(settings, timebase, idleStrategy, epochClock, reconnectInterval, threadFactory);
    }

    /**
     * Merges the configured stream names with an optional extra one without duplicating it. With
     * values [a, b] and value d it returns [a, b, d]. With [a, d] and d it returns [a, d]. With
     * null and d it returns [d]. With null and null it returns null.
     */
    private String[] toArray(List<String> values, String value) {
        if (values == null) {

            return value == null ? null : new String[] {value};

        } else if (value == null || values.contains(value)) {

            return TimebaseUtil.toArray(values);

        } else {

            // The array gets one extra slot so the missing value can be appended after the
            // configured names.
            String[] arrayValues = new String[values.size() + 1];

            int i = 0;
            for (String val : values) {
                arrayValues[i++] = val;
            }

            arrayValues[i] = value;

            return arrayValues;
        }
    }

    private WorkerRunner createSettlementPricesConsumer(PricingServiceSettings settings, DXTickDB timebase, IdleStrategy idleStrategy, EpochClock epochClock, Delay reconnectInterval, ThreadFactory threadFactory) {
        PricingServiceSettings.Subscription subscription = settings.getSettlementPriceSubscription();
        // Without a settlement subscription no runner is created. The field is then null, and open
        // and close check for that.
        if (subscription != null) {
            SettlementPricesConsumer consumer = new SettlementPricesConsumer(timebase, subscription, epochClock, reconnectInterval, settlementPriceConsumer);
            return new WorkerRunner(threadFactory, consumer, idleStrategy, LoggingExceptionHandler.DEFAULT);
        }

        return null;
    }

    @Override
    public void open() {
        // The live runner starts before the settlement runner. close stops them in the same order.
        liveConsumer.open();

        if (settlementPricesConsumer != null) {
            settlementPricesConsumer.open();
        }
    }

    public void close() {
        liveConsumer.close();

        if (settlementPricesConsumer != null) {
            settlementPricesConsumer.close();
        }
    }

    private void queryHistoricalPrices(PricingServiceSettings settings, EpochClock epochClock, DXTickDB timebase) {
        String defaultPrices = timebase.getStream(DEFAULT_PRICES_STREAM) != null ? DEFAULT_PRICES_STREAM : null;

        PricingServiceSettings.Subscription subscription = settings.getHistoricalSubscription();
        String[] streams = toArray(subscription.getStreams(), defaultPrices);
        String[] types = TimebaseUtil.toArray(subscription.getTypes());
        String[] symbols = TimebaseUtil.toArray(subscription.getSymbols());

        // The history window reaches back from the current clock time by the configured depth.
        long startTime = (epochClock.time() - settings.getHistoricalDepth());
        int exchanges = settings.getExchanges();
        boolean useFullOrderBookProcessor = settings.isUseFullOrderBookProcessor();
        HistoricalPricesLookup lookup = new HistoricalPricesLookup(streams, symbols, types, startTime, exchanges, useFullOrderBookProcessor, timebase);
        // Each recovered price overwrites all three live fields. Symbols with no existing entry in
        // the base class are only logged, not created.
        lookup.lookupHistoricalPrices().values().forEach(price -> {
            VolatilePriceInfo volatilePrice = get(price.getSymbol());
            if (volatilePrice != null) {
                volatilePrice.setLastTradePrice(price.getLastTradePrice());
                volatilePrice.setLastOfferPrice(price.getLastBestOfferPrice());
                volatilePrice.setLastBidPrice(price.getLastBestBidPrice());
            } else {
				LOGGER.warn("Can't find price info for recovered historical price of %s").with(price.getSymbol());
            }
        });
    }

    /**
     * The method reference is made once and kept, so the same Consumer instance goes to the
     * settlement consumer.
     */
    private final Consumer<InstrumentMessage> settlementPriceConsumer = this::onSettlementPriceMessage;

    private void onSettlementPriceMessage(InstrumentMessage message) {
        if (message instanceof TradeMessageInfo) {
            // Trade messages carry a double price, which is converted to Decimal64 before it is
            // stored.
            double price = ((TradeMessageInfo) message).getPrice();
            storeNewSettlementPrice(message.getSymbol(), Decimal64Utils.fromDouble(price));
        } else if ((Object) message instanceof PackageHeader) {
            List<BaseEntryInfo> packageEntries = ((PackageHeader) (Object) message).getEntries();
            for (int i = 0; i < packageEntries.size(); i++) {
                BaseEntryInfo packageEntry = packageEntries.get(i);
                if ((Object) packageEntry instanceof StatisticsEntry) {
                    StatisticsEntry stat = (StatisticsEntry) (Object) packageEntry;
                    // Only SETTLEMENT_PRICE statistics are stored. If a package holds several, the
                    // last one wins.
                    if (stat.getType() == StatisticsType.SETTLEMENT_PRICE) {
                        storeNewSettlementPrice(message.getSymbol(), stat.getValue());
                    }
                }
            }
        }
    }

    private void storeNewSettlementPrice(CharSequence symbol, @Decimal long price) {
        // update instrument info
        getInstrumentPrices(symbol).setLastSettlementPrice(price);
    }

}
