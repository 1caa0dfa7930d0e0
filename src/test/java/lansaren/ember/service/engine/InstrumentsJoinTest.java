/*
 * Checks that instrument definitions stored as JSON lines in a tick database folder are decoded
 * into typed instrument updates, and that a running engine knows the instruments present at start
 * and takes ones appended later. The first test writes a securities file, points the tick database
 * home property at the temporary folder and reads it back through TimebaseInstrumentSnapshot. The
 * second builds the engine from ProgramFixture settings and attaches recording trade and market
 * data gateways. The gateways turn rejects, fills and instrument updates into strings on one
 * shared queue. The test then sends orders and waits for those strings in turn.
 */
package lansaren.ember.service.engine;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.concurrent.buffer.SPSCRingBuffer;
import lansaren.anvil.util.concurrent.strategy.SleepingIdleStrategy;
import lansaren.anvil.util.counter.NoOpCounterFactory;
import lansaren.currency.api.IsoCurrencyMetadataProvider;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.ProgramFixture;
import lansaren.ember.service.gateway.marketdata.MarketDataGateway;
import lansaren.ember.service.gateway.marketdata.MarketDataGatewayProxy;
import lansaren.ember.service.gateway.trade.TradeGateway;
import lansaren.ember.service.smd.TimebaseInstrumentSnapshot;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.qsrv.hf.tickdb.pub.RemoteTickDB;
import lansaren.qsrv.hf.tickdb.pub.TickDBFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InstrumentsJoinTest {

    /**
     * The same encoded id is passed to both recorders and set as the source of every order, so
     * replies to those orders come back through the recorders.
     */
    private static final long GATEWAY = AlphanumericCodec.encode("GW");

    @TempDir
    Path work;

    /**
     * Filled by the recorders on engine threads and drained by await on the test thread; the
     * blocking queue gives that hand-off a timed poll.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Set by start before it builds the recorders, because each recorder is handed this proxy;
     * closed in the finally block of the engine test.
     */
    private EmberServiceProxy ember;

    @AfterEach
    void clearDataFolder() {
        // The home property is JVM-wide state, so it is cleared after each test to keep one test's
        // folder out of the next.
        System.clearProperty(TickDBFactory.HOME_PROPERTY);
    }

    @Test
    void decodesEachInstrumentType() throws Exception {
        // Each line names its kind in "$type" and carries a few fields of its own kind, so the
        // decoded text can be searched for them below.
        Files.write(work.resolve("securities.jsonl"), (
                "{\"$type\":\"Bond\",\"symbol\":\"T45\",\"instrumentType\":\"BOND\",\"currency\":\"USD\",\"coupon\":4.5,\"maturity\":\"2035-11-15\",\"couponDates\":[\"2026-05-15\"]}\n" +
                "{\"$type\":\"CFD\",\"symbol\":\"AAPL.CFD\",\"instrumentType\":\"CFD\",\"underlying\":\"AAPL\"}\n" +
                "{\"$type\":\"Currency\",\"symbol\":\"EUR/USD\",\"instrumentType\":\"FX\",\"currency\":\"USD\",\"baseCurrency\":\"EUR\",\"currencyType\":\"SPOT\"}\n" +
                "{\"$type\":\"CustomInstrument\",\"symbol\":\"CO2\",\"instrumentType\":\"CUSTOM\",\"customType\":\"Emission\"}\n" +
                "{\"$type\":\"Equity\",\"symbol\":\"AAPL\",\"instrumentType\":\"EQUITY\",\"currencyCode\":840,\"minOrderSize\":1}\n" +
                "{\"$type\":\"ETF\",\"symbol\":\"SPY\",\"instrumentType\":\"ETF\",\"underlying\":\"SPX\",\"leverage\":2}\n" +
                "{\"$type\":\"Future\",\"symbol\":\"ESH7\",\"instrumentType\":\"FUTURE\",\"rootSymbol\":\"ES\",\"contractMonth\":3,\"contractYear\":2027}\n" +
                "{\"$type\":\"Index\",\"symbol\":\"SPX\",\"instrumentType\":\"INDEX\",\"name\":\"S&P 500\"}\n" +
                "{\"$type\":\"Option\",\"symbol\":\"AAPL C250\",\"instrumentType\":\"OPTION\",\"strikePrice\":250,\"putCall\":\"CALL\",\"optionType\":\"AMERICAN\"}\n" +
                "{\"$type\":\"ExchangeTradedSynthetic\",\"symbol\":\"ESH7-ESM7\",\"instrumentType\":\"EXCHANGE_TRADED_SYNTHETIC\",\"rule\":\"ESH7-ESM7\"}\n").getBytes());
        // Must be set before the database is opened below, so that it reads the folder holding the
        // file just written.
        System.setProperty(TickDBFactory.HOME_PROPERTY, work.toString());
        // The expected simple class names do not always match "$type": the CFD line must yield
        // MutableCfdUpdate and the exchange-traded synthetic must yield MutableSyntheticUpdate.
        Map<String, String> expected = Map.of("T45", "Bond", "AAPL.CFD", "Cfd", "EUR/USD", "Currency", "CO2", "CustomInstrument", "AAPL", "Equity",
                "SPY", "Etf", "ESH7", "Future", "SPX", "Index", "AAPL C250", "Option", "ESH7-ESM7", "Synthetic");

        try (RemoteTickDB timebase = TickDBFactory.openFromUrl("dxtick://localhost:8011", true)) {
            // The filter accepts every symbol, so all ten lines should become entries.
            InstrumentSnapshot snapshot = new TimebaseInstrumentSnapshot(timebase, "securities", null, symbol -> true, IsoCurrencyMetadataProvider.INSTANCE);
            // Equal sizes show that no line was dropped or merged.
            assertEquals(expected.size(), snapshot.size());
            expected.forEach((symbol, type) -> assertEquals("Mutable" + type + "Update", snapshot.get(symbol).getClass().getSimpleName(), symbol));
            String text = describe(snapshot);
            // "legs=[" appears in no input line, so it checks a field that the decoder fills in
            // itself; "minOrderSize" is checked only for presence.
            for (String field : new String[] {"coupon=4.5", "couponDates=[", "underlying=AAPL", "baseCurrency=EUR", "customType=Emission",
                    "currency=USD", "minOrderSize", "leverage=2", "contractYear=2027", "name=S&P 500", "putCall=CALL", "legs=["})
                assertTrue(text.contains(field), field + " in " + text);
        }
    }

    @Test
    void programKnowsItsInstrumentsAndTakesNewOnes() throws Exception {
        // Builds a data folder with the securities and marketdata files; the path is kept so that
        // new instruments can be appended to it later.
        Path data = ProgramFixture.tickDatabase(work.resolve("data"), "securities", "marketdata");
        start();
        try {
            // The symbol is not among the database's instruments at start, so the engine rejects
            // the order with reason "Unknown instrument".
            ember.onNewOrderRequest(order("O1", "MSFT"));
            await("reject O1 Unknown instrument");
            // A known symbol goes through to the simulator destination and fills.
            ember.onNewOrderRequest(order("O2", "AAPL"));
            await("fill O2");

            // Appending to the securities file is how the running engine learns of new
            // instruments; the test waits for both updates to reach the market data gateway before
            // ordering, so the orders are not sent before the update has reached the engine.
            Files.writeString(data.resolve("securities.jsonl"), "{\"$type\":\"Equity\",\"symbol\":\"MSFT\",\"instrumentType\":\"EQUITY\",\"currency\":\"USD\"}\n" +
                    "{\"$type\":\"CFD\",\"symbol\":\"MSFT.CFD\",\"instrumentType\":\"CFD\",\"currency\":\"USD\",\"underlying\":\"MSFT\"}\n", StandardOpenOption.APPEND);
            await("onEquityUpdate MSFT");
            await("onCfdUpdate MSFT.CFD");
            ember.onNewOrderRequest(order("O3", "MSFT"));
            await("fill O3");
            ember.onNewOrderRequest(order("O4", "MSFT.CFD"));
            await("fill O4");
        } finally {
            // Closed in finally so the engine's threads stop even when an await fails.
            ember.close();
        }
    }

    private static String describe(InstrumentSnapshot snapshot) {
        StringBuilder text = new StringBuilder();
        // The cast fixes the lambda's target type for forEach; each update's toString goes on its
        // own line.
        snapshot.forEach((Consumer<InstrumentUpdate>) update -> text.append(update).append('\n'));
        return text.toString();
    }

    /** The shipped settings with the engine in the test's folder, the tick database and the simulator; a gateway records what comes back, the market data one behind its queue. */
    private void start() throws Exception {
        Properties settings = ProgramFixture.settings(work.resolve("engine"));
        // Turns on the tick database, from which the engine takes its instruments and market data.
        settings.setProperty("timebase.enabled", "true");
        EmberEngineBuilder builder = new EmberEngineBuilder(settings);
        ember = builder.build();
        builder.getEngine().addTradeGateway(recorder(TradeGateway.class));
        // The market data recorder sits behind a proxy that queues callbacks in a ring buffer of
        // capacity 1 << 20 (1,048,576) and delivers them on its own thread, idling with 1 ms
        // sleeps.
        builder.getEngine().addMarketDataGateway(new MarketDataGatewayProxy(recorder(MarketDataGateway.class), new SPSCRingBuffer(1 << 20), Thread::new,
                new SleepingIdleStrategy(TimeUnit.MILLISECONDS.toNanos(1)), NoOpCounterFactory.INSTANCE, new ErrorThrottlerManager()));
        // Opened only after both gateways are added, so the first instrument and order traffic
        // already reaches the recorders.
        ember.open();
    }

    private <T> T recorder(Class<T> type) {
        // Each callback argument becomes one line: "reject <orderId> <reason>", "fill <orderId>",
        // or the method followed by the symbol for instrument updates, as in "onEquityUpdate
        // <symbol>"; any other argument is ignored.
        return ProgramFixture.recorder(type, GATEWAY, ember, (method, arg) -> {
            if (arg instanceof OrderRejectEvent)
                events.add("reject " + ((OrderRejectEvent) arg).getOrderId() + ' ' + ((OrderRejectEvent) arg).getReason());
            else if (arg instanceof OrderTradeReportEvent)
                events.add("fill " + ((OrderTradeReportEvent) arg).getOrderId());
            else if (arg instanceof InstrumentUpdate)
                events.add(method + ' ' + ((InstrumentUpdate) arg).getSymbol());
        });
    }

    /**
     * A buy of 10 at limit 230.15, immediate-or-cancel, sent from the recorder's id to the
     * simulator.
     */
    private static MutableOrderNewRequest order(String orderId, String symbol) {
        MutableOrderNewRequest request = new MutableOrderNewRequest();
        request.setSourceId(GATEWAY);
        request.setDestinationId(AlphanumericCodec.encode("SIM"));
        request.setOrderId(orderId);
        request.setSymbol(symbol);
        request.setSide(Side.BUY);
        request.setQuantity(Decimal64Utils.fromLong(10));
        request.setLimitPrice(Decimal64Utils.parse("230.15"));
        request.setOrderType(OrderType.LIMIT);
        request.setTimeInForce(TimeInForce.IMMEDIATE_OR_CANCEL);
        request.setTimestamp(System.currentTimeMillis());
        return request;
    }

    /** Waits for the event, passing over the others. */
    private void await(String expected) throws InterruptedException {
        // Starts from an empty string so the loop polls at least once. Each poll waits up to 10
        // seconds, and a null result fails the test with "no <expected>". Events skipped on the
        // way are gone, so the expected events must be awaited in the order they arrive.
        for (String event = ""; !event.equals(expected); ) {
            event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event, "no " + expected);
        }
    }
}
