/*
 * Starts the engine once for all tests, on a temporary folder with copies of the securities and
 * marketdata streams plus an empty ticks stream, and logs one FIX client on. The tests share the
 * engine and the client. Each waits by ClOrdID, and the client's cursor passes over messages left
 * by other tests. One test follows algorithm fills priced from market data, then from the topic,
 * then after the data folder goes away and comes back. Another test times the simulator's
 * one-at-a-time answers. A third drives CompositeMarketSupplier directly with stub suppliers.
 */
package lansaren.ember.service.algorithm;

import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.FixClient;
import lansaren.ember.service.ProgramFixture;
import lansaren.ember.service.algorithm.impl.CompositeMarketSupplier;
import lansaren.ember.service.engine.EmberEngineBuilder;
import lansaren.qsrv.hf.tickdb.pub.TickDBFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import quickfix.Message;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static lansaren.ember.service.FixClient.assertReport;
import static lansaren.ember.service.FixClient.field;
import static lansaren.ember.service.FixClient.timed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program with the sample algorithm ALGO1 (market data from the stream marketdata and the topic ticks) and the
 * simulator SIM taking one request at a time, each answered after 300 ms; QuickFIX/J as the client TCLIENT1 on port 17501.
 */
class AlgorithmHostingJoinTest {

    @TempDir
    static Path work;
    private static Path data;
    private static EmberServiceProxy ember;
    private static FixClient client;

    @BeforeAll
    static void start() throws Exception {
        data = ProgramFixture.tickDatabase(work.resolve("data"), "securities", "marketdata");
        // An empty ticks stream means the topic exists at start; a trade is appended to it later.
        Files.createFile(data.resolve("ticks.jsonl"));
        Properties settings = ProgramFixture.settings(work.resolve("engine"));
        settings.setProperty("timebase.enabled", "true");
        settings.setProperty("gateway.trade", "OEGW1");
        // One test client whose trade port is 17501, the port FixClient connects to.
        settings.setProperty("clientdb.test.clientCount", "1");
        settings.setProperty("clientdb.test.tradeBasePort", "17501");
        settings.setProperty("gateway.OEGW1.host", "127.0.0.1");
        settings.setProperty("simulator.maxRequestsInFlight", "1");
        settings.setProperty("simulator.answerDelay", "300");
        settings.setProperty("algorithm.names", "ALGO1");
        settings.setProperty("algorithm.ALGO1.topics", "ticks");
        ember = new EmberEngineBuilder(settings).build();
        ember.open();
        client = new FixClient(Map.of("TCLIENT1", 17501));
        // The engine is opened first, so the client has something to log on to.
        client.awaitLogon("TCLIENT1");
    }

    @AfterAll
    static void stop() {
        // Null checks cover a start that failed part way.
        if (client != null)
            client.close();
        if (ember != null)
            ember.close();
        System.clearProperty(TickDBFactory.HOME_PROPERTY);
    }

    @Test
    void algorithmFillsAtTheLastTradePriceOfItsMarketData() throws Exception {
        send(order("A1", "AAPL", "ALGO1"));
        // The reports go pending new (A/A), then new (0/0), then filled (F/2). Tag 31 is LastPx
        // and 32 is LastQty.
        assertReport(await("A1"), 'A', 'A');
        assertReport(await("A1"), '0', '0');
        Message fill = await("A1");
        assertReport(fill, 'F', '2');
        assertEquals(230.12, fill.getDouble(31));
        assertEquals(100, fill.getDouble(32));
        // The fill must also appear as one JSON line in the algorithm's fills stream.
        awaitOutput("\"symbol\":\"AAPL\"", "\"orderId\":\"A1\"", "\"side\":\"BUY\"", "\"quantity\":100", "\"price\":230.12");

        // ESH7 has no trade in the market data, so the order is rejected (8/8) with that text in
        // tag 58.
        Message rejected = await(send(order("A2", "ESH7", "ALGO1")));
        assertReport(rejected, '8', '8');
        assertEquals("No trade price of ESH7", rejected.getString(58));

        // a trade on the topic: the composite supplier hands it over too
        Files.writeString(data.resolve("ticks.jsonl"), "{\"$type\":\"TradeMessage\",\"symbol\":\"AAPL\",\"instrumentType\":\"EQUITY\",\"price\":231.05}\n",
                StandardOpenOption.APPEND);
        double price = 0;
        // Until the appended trade is read, fills keep the old price. Orders A3 up to A49 are sent
        // one after another, and each consumes its three reports, until LastPx becomes 231.05.
        for (int i = 3; i < 50 && price != 231.05; i++) {
            String id = send(order("A" + i, "AAPL", "ALGO1"));
            await(id);
            await(id);
            price = await(id).getDouble(31);
        }
        assertEquals(231.05, price);

        // the tick database lost and back: the output channel writes through a new loader
        Files.move(data, work.resolve("away"));
        // Each pause gives the engine time to see the folder missing, then back.
        Thread.sleep(300);
        Files.move(work.resolve("away"), data);
        Thread.sleep(300);
        String id = send(order("B1", "AAPL", "ALGO1"));
        await(id);
        await(id);
        assertReport(await(id), 'F', '2');
        awaitOutput("\"orderId\":\"B1\"");
    }

    /** Waits until the algorithm's output stream holds a line with all the texts. */
    private static void awaitOutput(String... texts) throws Exception {
        Path output = data.resolve("ALGO1-fills.jsonl");
        for (long deadline = System.currentTimeMillis() + 5_000; ; Thread.sleep(20)) {
            // Passes once any single line contains every text.
            if (Files.exists(output) && Files.readAllLines(output).stream().anyMatch(line -> List.of(texts).stream().allMatch(line::contains)))
                return;
            assertTrue(System.currentTimeMillis() < deadline, "no line with " + List.of(texts) + " in the output stream");
        }
    }

    @Test
    void connectorWithLimitOneTakesTheSecondRequestOnceTheFirstIsAnswered() throws Exception {
        send(order("S1", "EUR/USD", "SIM"));
        send(order("S2", "EUR/USD", "SIM"));
        // Whichever comes first is taken: any S2 message, or S1's fill. Getting S1's fill first
        // shows S2 was not answered before S1 was done.
        Message first = client.await("TCLIENT1", m -> "S2".equals(field(m, 11)) || "S1".equals(field(m, 11)) && "F".equals(field(m, 150)));
        assertEquals("S1", field(first, 11), "S2 answered before S1 was filled");
        // With answerDelay 300 ms, S2's first message should come about 300 ms after S1's fill;
        // the 250 ms threshold leaves 50 ms for timing noise.
        long taken = client.time(await("S2")) - client.time(first);
        assertTrue(taken >= 250, "S2 taken " + taken + " ms after S1 was answered");
    }

    @Test
    void compositeSupplierPollsTwoSuppliersInTurnWithinOneBudget() {
        List<String> polls = new ArrayList<>();
        CompositeMarketSupplier composite = new CompositeMarketSupplier(new MarketSupplier[] {supplier("A", polls), supplier("B", polls)});
        // With a budget of 1 the turn alternates across calls, A then B, and each call returns the
        // 1 message polled.
        for (int i = 0; i < 6; i++)
            assertEquals(1, composite.poll(message -> { }, 1));
        assertEquals(List.of("A:1", "B:1", "A:1", "B:1", "A:1", "B:1"), polls);
        polls.clear();
        // With a budget of 5, A is asked for 5 and returns 3, so B is asked for the remaining 2
        // and returns 2, for 5 in all.
        assertEquals(5, composite.poll(message -> { }, 5));
        assertEquals(List.of("A:5", "B:2"), polls);
    }

    /** A supplier that has three messages on each poll. */
    private static MarketSupplier supplier(String name, List<String> polls) {
        return new MarketSupplier() {
            @Override
            public int poll(lansaren.ember.service.MarketMessageHandler handler, int messageLimit) {
                polls.add(name + ":" + messageLimit);
                // Never reports more than the limit.
                return Math.min(3, messageLimit);
            }

            @Override
            public boolean isConnected() {
                return true;
            }

            @Override
            public void addConnectionListener(ConnectionListener listener) {
            }

            @Override
            public void open() {
            }

            @Override
            public void close() {
            }
        };
    }

    private static Message order(String clOrdId, String symbol, String destination) {
        // A limit buy of 100 at 1000, TimeInForce 3 (IOC), sent to the given destination.
        return timed("D", 11, clOrdId, 55, symbol, 38, "100", 40, "2", 44, "1000", 54, "1", 59, "3", 76, destination);
    }

    private static String send(Message message) throws Exception {
        client.send("TCLIENT1", message);
        // Returns the ClOrdID, so the caller can await its reports.
        return message.getString(11);
    }

    /** The next message with the ClOrdID; others are passed over. */
    private static Message await(String clOrdId) throws Exception {
        return client.await("TCLIENT1", m -> clOrdId.equals(field(m, 11)));
    }
}
