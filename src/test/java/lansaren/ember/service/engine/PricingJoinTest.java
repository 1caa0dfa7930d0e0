/*
 * Checks three pricing service variants against a tick database in a temporary folder: one reading
 * streams with history, one reading a topic from its end, and a playback service fed by its
 * caller. Also checks that a connection watchdog reports loss and return of the data folder, and
 * that the engine's own pricing service holds the prices of the fixture data with either book
 * processor. Prices are asserted as the text of the last bid, offer and trade, null where absent.
 * Values that arrive asynchronously are polled for up to five seconds.
 */
package lansaren.ember.service.engine;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.message.MutableNodeStatusEvent;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.util.clock.SystemEpochClock;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.concurrent.strategy.SleepingIdleStrategy;
import lansaren.anvil.util.delay.LinearDelay;
import lansaren.currency.api.IsoCurrencyMetadataProvider;
import lansaren.ember.message.risk.KillSwitchRequest;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.service.EmberService;
import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.ProgramFixture;
import lansaren.ember.service.price.PlaybackPricingService;
import lansaren.ember.service.price.PricingServiceSettings;
import lansaren.ember.service.price.TimebasePricingService;
import lansaren.ember.service.price.TimebaseTopicPricingService;
import lansaren.ember.service.price.api.PriceInfo;
import lansaren.ember.service.price.api.PricingService;
import lansaren.ember.service.smd.TimebaseInstrumentSnapshot;
import lansaren.ember.service.timebase.TimebaseConnectionWatchdog;
import lansaren.qsrv.hf.tickdb.pub.RemoteTickDB;
import lansaren.qsrv.hf.tickdb.pub.TickDBFactory;
import lansaren.timebase.api.messages.BestBidOfferMessage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

class PricingJoinTest {

    /**
     * One quote with bid 1.1 and offer 1.2; its mid of 1.15 makes 100 EUR worth 115 in the main
     * currency, the rate the tests expect after it arrives.
     */
    private static final String EUR_USD = "{\"$type\":\"BestBidOfferMessage\",\"symbol\":\"EUR/USD\",\"instrumentType\":\"FX\",\"bidPrice\":1.1,\"bidSize\":1,\"offerPrice\":1.2,\"offerSize\":1}\n";

    @TempDir
    Path work;

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @AfterEach
    void clearDataFolder() {
        System.clearProperty(TickDBFactory.HOME_PROPERTY);
    }

    @Test
    void eachVariantGivesPricesAndCurrencyRates() throws Exception {
        Path data = ProgramFixture.tickDatabase(work.resolve("data"), "securities", "marketdata");
        // An empty live stream, so before open the prices come only from the history read at
        // construction.
        Files.createFile(data.resolve("ticks.jsonl"));
        try (RemoteTickDB timebase = TickDBFactory.openFromUrl("dxtick://localhost:8011", false)) {
            InstrumentSnapshot snapshot = new TimebaseInstrumentSnapshot(timebase, "securities", null, symbol -> true, IsoCurrencyMetadataProvider.INSTANCE);

            // streams: history of the last year at construction, then settlement prices and the live stream once open
            PricingServiceSettings settings = settings(subscription(List.of("ticks"), null), TimeUnit.DAYS.toMillis(365));
            // History and settlement prices are both read from the marketdata stream, while live
            // quotes come from the ticks stream.
            settings.setHistoricalSubscription(subscription(List.of("marketdata"), null));
            settings.setSettlementPriceSubscription(subscription(List.of("marketdata"), null));
            // Settlement prices are taken only from messages of type PackageHeader.
            settings.getSettlementPriceSubscription().setTypes(List.of("PackageHeader"));
            PricingService streams = new TimebasePricingService(settings, timebase, snapshot, SystemEpochClock.INSTANCE, new LinearDelay(100, 100, 0),
                    new SleepingIdleStrategy(TimeUnit.MILLISECONDS.toNanos(1)), Thread::new);
            // These values are asserted before open, so they can only come from the one year of
            // history loaded by the constructor.
            assertPrices(streams, "AAPL", "230.1", "230.15", "230.12");
            assertPrices(streams, "ESH7", "6850.25", "6850.5", "6850.5");
            // 100 EUR at the EUR/USD mid of the history quote, 1.085 and 1.0852 giving 1.0851, is
            // 108.51.
            assertRates(streams, "108.51");
            streams.open();
            // Written after open, so the quote arrives through the live subscription.
            Files.writeString(data.resolve("ticks.jsonl"), EUR_USD, StandardOpenOption.APPEND);
            awaitPrice(streams, "EUR/USD", "1.1");
            // The live quote moves the mid to 1.15, so 100 EUR is now 115.
            assertRates(streams, "115");
            // The settlement price is awaited only after open, because the settlement subscription
            // is read once the service is open.
            awaitSettlement(streams, "ESH7", "6848.75");
            streams.close();

            // one topic: read from its end once open
            PricingService topic = new TimebaseTopicPricingService(settings(subscription(null, List.of("ticks")), 0), timebase, snapshot,
                    SystemEpochClock.INSTANCE, new LinearDelay(100, 100, 0), new SleepingIdleStrategy(TimeUnit.MILLISECONDS.toNanos(1)), Thread::new);
            topic.open();
            // The quote already in the file is not seen, because the topic is read from its end.
            assertEquals(Decimal64Utils.NULL, topic.getInstrumentPrices("EUR/USD").getLastBestBidPrice());
            // The first write may land before the reader has reached the end, so the same quote is
            // appended up to 50 times, 100 ms apart (about 5 s), until a bid shows up.
            for (int i = 0; i < 50 && Decimal64Utils.isNull(topic.getInstrumentPrices("EUR/USD").getLastBestBidPrice()); i++) {
                Files.writeString(data.resolve("ticks.jsonl"), EUR_USD, StandardOpenOption.APPEND); // until the consumer is at the end
                Thread.sleep(100);
            }
            awaitPrice(topic, "EUR/USD", "1.1");
            // Same arithmetic as before: 100 EUR at the 1.15 mid is 115.
            assertEquals("115", Decimal64Utils.toString(topic.getCurrencyRate(AlphanumericCodec.encode("EUR")).toMainCurrency(Decimal64Utils.fromLong(100))));
            topic.close();

            // playback: fed by its caller, currencies from the instrument updates it is given, here with euros as the main currency
            PricingServiceSettings euros = settings(null, 0);
            // With EUR as the main currency, USD amounts are converted into euros.
            euros.setMainCurrency("EUR");
            PlaybackPricingService playback = new PlaybackPricingService(euros);
            // The snapshot's EUR/USD entry is a currency update; it tells the playback service
            // which currencies the pair links.
            playback.onCurrencyUpdate((CurrencyUpdate) snapshot.get("EUR/USD"));
            BestBidOfferMessage quote = new BestBidOfferMessage();
            quote.setSymbol("EUR/USD");
            quote.setBidPrice(1.085);
            quote.setBidSize(1);
            quote.setOfferPrice(1.0852);
            quote.setOfferSize(1);
            playback.feed(quote);
            // No trade was fed, so the trade part is null.
            assertPrices(playback, "EUR/USD", "1.085", "1.0852", null);
            // 108.51 USD at the 1.0851 mid is 108.51 / 1.0851 = 100 EUR.
            assertEquals("100", Decimal64Utils.toString(playback.getCurrencyRate(AlphanumericCodec.encode("USD")).toMainCurrency(Decimal64Utils.parse("108.51"))));
        }
    }

    @Test
    void watchdogReportsLossAndReturnOfTheDataFolder() throws Exception {
        Path data = ProgramFixture.tickDatabase(work.resolve("data"), "securities", "marketdata");
        try (RemoteTickDB timebase = TickDBFactory.openFromUrl("dxtick://localhost:8011", true)) {
            // The engine is stood in for by a dynamic proxy that records session status events as
            // "<decoded source> <status>" and kill switch requests as "<action> <reason>", and
            // returns null from every call.
            TimebaseConnectionWatchdog watchdog = new TimebaseConnectionWatchdog(TimebaseConnectionWatchdog.TimebaseDisconnectAction.HaltTrading,
                    (EmberService) Proxy.newProxyInstance(EmberService.class.getClassLoader(), new Class<?>[] {EmberService.class}, (proxy, method, args) -> {
                        // The null check covers calls without arguments; only the first argument
                        // is inspected.
                        if (args != null && args[0] instanceof SessionStatusEvent)
                            events.add(AlphanumericCodec.decode(((SessionStatusEvent) args[0]).getSourceId()) + " " + ((SessionStatusEvent) args[0]).getStatus());
                        else if (args != null && args[0] instanceof KillSwitchRequest)
                            events.add(((KillSwitchRequest) args[0]).getAction() + " " + ((KillSwitchRequest) args[0]).getReason());
                        return null;
                    }));
            timebase.addDisconnectEventListener(watchdog);
            // The watchdog is told that this node is leader before the loss happens.
            MutableNodeStatusEvent leader = new MutableNodeStatusEvent();
            leader.setNodeStatus(NodeStatus.LEADER);
            watchdog.onNodeStatusEvent(leader);

            // Moving the data folder away is what makes the database connection drop.
            Files.move(data, work.resolve("away"));
            // The halt request is expected before the disconnected status, each within 5 seconds.
            assertEquals("HALT Disconnect from TimeBase", events.poll(5, TimeUnit.SECONDS));
            assertEquals("TIMEBASE DISCONNECTED", events.poll(5, TimeUnit.SECONDS));
            // Moving the folder back restores the connection, which must be reported as connected.
            Files.move(work.resolve("away"), data);
            assertEquals("TIMEBASE CONNECTED", events.poll(5, TimeUnit.SECONDS));
        }
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void programHoldsThePricesOfItsData(boolean fullOrderBook) throws Exception {
        Path data = ProgramFixture.tickDatabase(work.resolve("data"), "securities", "marketdata");
        Properties settings = ProgramFixture.settings(work.resolve("engine"));
        settings.setProperty("timebase.enabled", "true");
        settings.setProperty("pricing.useFullOrderBookProcessor", String.valueOf(fullOrderBook));
        EmberEngineBuilder builder = new EmberEngineBuilder(settings);
        EmberServiceProxy ember = builder.build();
        ember.open();
        try {
            // The engine's pricing service field is read directly, after the engine is open.
            PricingService pricing = builder.getEngine().pricingService;
            // Waits for the synthetic's bid first; the assertions after it read the prices without
            // waiting.
            awaitPrice(pricing, "ESH7-ESM7", "-55");
            assertPrices(pricing, "EUR/USD", "1.085", "1.0852", "1.0851");
            // The USD/JPY mid of 151.2 and 151.24 is 151.22, which assertRates uses for JPY.
            assertPrices(pricing, "USD/JPY", "151.2", "151.24", "151.22");
            assertPrices(pricing, "AAPL", "230.1", "230.15", "230.12");
            assertPrices(pricing, "SAP", "210.4", "210.5", "210.45");
            assertPrices(pricing, "ESH7", "6850.25", "6850.5", "6850.5");
            assertPrices(pricing, "ESM7", "6905", "6905.25", "6905.25");
            assertPrices(pricing, "ESH7-ESM7", "-55", "-54.75", "-54.75");
            assertRates(pricing, "108.51");

            // A trade appended to the marketdata file while the engine runs must become the last
            // trade price.
            Files.writeString(data.resolve("marketdata.jsonl"), "{\"$type\":\"TradeMessage\",\"symbol\":\"AAPL\",\"instrumentType\":\"EQUITY\",\"price\":231.05}\n",
                    StandardOpenOption.APPEND);
            awaitTrade(pricing, "AAPL", "231.05");
        } finally {
            ember.close();
        }
    }

    private static PricingServiceSettings settings(PricingServiceSettings.Subscription live, long historicalDepth) {
        PricingServiceSettings settings = new PricingServiceSettings();
        settings.setLiveSubscription(live);
        settings.setExchanges(4);
        settings.setHistoricalDepth(historicalDepth);
        // Validated here, so a bad combination of settings fails while a test is still being set
        // up.
        settings.validate();
        return settings;
    }

    /**
     * Callers set either streams or topics and pass null for the other.
     */
    private static PricingServiceSettings.Subscription subscription(List<String> streams, List<String> topics) {
        PricingServiceSettings.Subscription subscription = new PricingServiceSettings.Subscription();
        subscription.setStreams(streams);
        subscription.setTopics(topics);
        return subscription;
    }

    private static void assertPrices(PricingService pricing, String symbol, String bid, String offer, String trade) {
        PriceInfo prices = pricing.getInstrumentPrices(symbol);
        // The three prices are joined as "bid offer trade"; an absent price becomes the string
        // "null" on both sides, so "1.085 1.0852 null" matches a quote with no trade.
        assertEquals(bid + " " + offer + " " + trade, text(prices.getLastBestBidPrice()) + " " + text(prices.getLastBestOfferPrice()) + " "
                + text(prices.getLastTradePrice()), symbol);
    }

    /** 100 EUR in USD at the mid of EUR/USD; 15122 JPY are 100 USD at the mid of USD/JPY. */
    private static void assertRates(PricingService pricing, String euros) {
        assertEquals(euros, Decimal64Utils.toString(pricing.getCurrencyRate(AlphanumericCodec.encode("EUR")).toMainCurrency(Decimal64Utils.fromLong(100))));
        // 15122 JPY divided by the 151.22 mid is 100 in the main currency.
        assertEquals("100", Decimal64Utils.toString(pricing.getCurrencyRate(AlphanumericCodec.encode("JPY")).toMainCurrency(Decimal64Utils.fromLong(15122))));
        // Converting the other way, 1 unit of the main currency is 151.22 JPY.
        assertEquals("151.22", Decimal64Utils.toString(pricing.getCurrencyRate(AlphanumericCodec.encode("JPY")).fromMainCurrency(Decimal64Utils.fromLong(1))));
    }

    private static String text(long price) {
        // A NULL decimal becomes a Java null, so "no price yet" can be compared with the expected
        // text.
        return Decimal64Utils.isNull(price) ? null : Decimal64Utils.toString(price);
    }

    private static void awaitPrice(PricingService pricing, String symbol, String bid) throws InterruptedException {
        awaitValue(() -> text(pricing.getInstrumentPrices(symbol).getLastBestBidPrice()), bid);
    }

    private static void awaitTrade(PricingService pricing, String symbol, String trade) throws InterruptedException {
        awaitValue(() -> text(pricing.getInstrumentPrices(symbol).getLastTradePrice()), trade);
    }

    private static void awaitSettlement(PricingService pricing, String symbol, String settlement) throws InterruptedException {
        awaitValue(() -> text(pricing.getInstrumentPrices(symbol).getSettlementPrice()), settlement);
    }

    private static void awaitValue(Supplier<String> value, String expected) throws InterruptedException {
        // Checks every 10 ms, sleeping in the loop's update step, for up to 5 seconds; the failure
        // message reads the value once more.
        for (long end = System.currentTimeMillis() + 5000; !expected.equals(value.get()); Thread.sleep(10))
            if (System.currentTimeMillis() > end)
                fail("expected " + expected + ", have " + value.get());
    }
}
