package lansaren.ember.service.algorithm;

import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.algorithm.impl.CompositeMarketSupplier;
import lansaren.ember.service.engine.EmberEngineBuilder;
import lansaren.qsrv.hf.tickdb.pub.TickDBFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import quickfix.Application;
import quickfix.DefaultMessageFactory;
import quickfix.FieldNotFound;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program with the sample algorithm ALGO1 (market data from the stream marketdata and the topic ticks) and the
 * simulator SIM taking one request at a time, each answered after 300 ms; QuickFIX/J as the client TCLIENT1 on port 17501.
 */
class AlgorithmHostingJoinTest {

    private static final SessionID CLIENT = new SessionID("FIX.4.4", "TCLIENT1", "LANSAREN");
    private static final BlockingQueue<Report> received = new LinkedBlockingQueue<>();

    @TempDir
    static Path work;
    private static Path data;
    private static EmberServiceProxy ember;
    private static SocketInitiator initiator;

    @BeforeAll
    static void start() throws Exception {
        data = Files.createDirectories(work.resolve("data"));
        for (String stream : new String[] {"securities", "marketdata"})
            Files.copy(Path.of("src/main/resources/timebase", stream + ".jsonl"), data.resolve(stream + ".jsonl"));
        Files.createFile(data.resolve("ticks.jsonl"));
        System.setProperty(TickDBFactory.HOME_PROPERTY, data.toString());

        Properties settings = EmberEngineBuilder.loadSettings(null);
        settings.setProperty("engine.workFolder", work.resolve("engine").toString());
        for (String key : new String[] {"bus.aeron.enabled", "bus.ebit.enabled"})
            settings.setProperty(key, "false");
        for (String key : new String[] {"bus.standaloneGateway.name", "gateway.echo", "gateway.marketdata", "dropcopy"})
            settings.setProperty(key, "");
        settings.setProperty("clientdb.test.clientCount", "1");
        settings.setProperty("clientdb.test.tradeBasePort", "17501");
        settings.setProperty("gateway.OEGW1.host", "127.0.0.1");
        settings.setProperty("simulator.maxRequestsInFlight", "1");
        settings.setProperty("simulator.answerDelay", "300");
        settings.setProperty("algorithm.ALGO1.topics", "ticks");
        ember = new EmberEngineBuilder(settings).build();
        ember.open();

        SessionSettings fix = new SessionSettings();
        fix.setString("ConnectionType", "initiator");
        fix.setString("SocketConnectHost", "127.0.0.1");
        fix.setString("HeartBtInt", "30");
        fix.setString("ReconnectInterval", "1");
        fix.setString("NonStopSession", "Y");
        fix.setString("ResetOnLogon", "Y");
        fix.setString("ValidateIncomingMessage", "N");
        fix.setLong(CLIENT, "SocketConnectPort", 17501);
        initiator = new SocketInitiator(new Client(), new MemoryStoreFactory(), fix, new ScreenLogFactory(false, false, false), new DefaultMessageFactory());
        initiator.start();
        for (long deadline = System.currentTimeMillis() + 10_000; !Session.lookupSession(CLIENT).isLoggedOn(); Thread.sleep(50))
            assertTrue(System.currentTimeMillis() < deadline, "FIX client not logged on");
    }

    @AfterAll
    static void stop() {
        if (initiator != null)
            initiator.stop();
        if (ember != null)
            ember.close();
        System.clearProperty(TickDBFactory.HOME_PROPERTY);
    }

    @Test
    void algorithmFillsAtTheLastTradePriceOfItsMarketData() throws Exception {
        send(order("A1", "AAPL", "ALGO1"));
        assertReport(await("A1"), 'A', 'A');
        assertReport(await("A1"), '0', '0');
        Message fill = await("A1");
        assertReport(fill, 'F', '2');
        assertEquals(230.12, fill.getDouble(31));
        assertEquals(100, fill.getDouble(32));
        awaitOutput("\"symbol\":\"AAPL\"", "\"orderId\":\"A1\"", "\"side\":\"BUY\"", "\"quantity\":100", "\"price\":230.12");

        Message rejected = await(send(order("A2", "ESH7", "ALGO1")));
        assertReport(rejected, '8', '8');
        assertEquals("No trade price of ESH7", rejected.getString(58));

        // a trade on the topic: the composite supplier hands it over too
        Files.writeString(data.resolve("ticks.jsonl"), "{\"$type\":\"TradeMessage\",\"symbol\":\"AAPL\",\"instrumentType\":\"EQUITY\",\"price\":231.05}\n",
                StandardOpenOption.APPEND);
        double price = 0;
        for (int i = 3; i < 50 && price != 231.05; i++) {
            String id = send(order("A" + i, "AAPL", "ALGO1"));
            await(id);
            await(id);
            price = await(id).getDouble(31);
        }
        assertEquals(231.05, price);

        // the tick database lost and back: the output channel writes through a new loader
        Files.move(data, work.resolve("away"));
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
            if (Files.exists(output) && Files.readAllLines(output).stream().anyMatch(line -> List.of(texts).stream().allMatch(line::contains)))
                return;
            assertTrue(System.currentTimeMillis() < deadline, "no line with " + List.of(texts) + " in the output stream");
        }
    }

    @Test
    void connectorWithLimitOneTakesTheSecondRequestOnceTheFirstIsAnswered() throws Exception {
        send(order("S1", "EUR/USD", "SIM"));
        send(order("S2", "EUR/USD", "SIM"));
        Report first = null, second = null;
        while (second == null) {
            Report report = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(report, "no reports of S1 and S2");
            if (!report.message.isSetField(11))
                continue;
            String id = report.message.getString(11);
            if (id.equals("S1") && report.message.getChar(150) == 'F')
                first = report;
            else if (id.equals("S2")) {
                assertNotNull(first, "S2 answered before S1 was filled");
                second = report;
            }
        }
        assertTrue(second.time - first.time >= 250, "S2 taken " + (second.time - first.time) + " ms after S1 was answered");
    }

    @Test
    void compositeSupplierPollsTwoSuppliersInTurnWithinOneBudget() {
        List<String> polls = new ArrayList<>();
        CompositeMarketSupplier composite = new CompositeMarketSupplier(new MarketSupplier[] {supplier("A", polls), supplier("B", polls)});
        for (int i = 0; i < 6; i++)
            assertEquals(1, composite.poll(message -> { }, 1));
        assertEquals(List.of("A:1", "B:1", "A:1", "B:1", "A:1", "B:1"), polls);
        polls.clear();
        assertEquals(5, composite.poll(message -> { }, 5));
        assertEquals(List.of("A:5", "B:2"), polls);
    }

    /** A supplier that has three messages on each poll. */
    private static MarketSupplier supplier(String name, List<String> polls) {
        return new MarketSupplier() {
            @Override
            public int poll(lansaren.ember.service.MarketMessageHandler handler, int messageLimit) {
                polls.add(name + ":" + messageLimit);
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
        Message order = new Message();
        order.getHeader().setString(35, "D");
        order.setString(11, clOrdId);
        order.setString(55, symbol);
        order.setString(38, "100");
        order.setString(40, "2");
        order.setString(44, "1000");
        order.setString(54, "1");
        order.setString(59, "3");
        order.setString(76, destination);
        order.setUtcTimeStamp(60, LocalDateTime.now(ZoneOffset.UTC));
        return order;
    }

    private static String send(Message message) throws Exception {
        assertTrue(Session.sendToTarget(message, CLIENT));
        return message.getString(11);
    }

    /** The next message with the ClOrdID; others are passed over. */
    private static Message await(String clOrdId) throws Exception {
        while (true) {
            Report report = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(report, "no message for " + clOrdId);
            if (report.message.isSetField(11) && clOrdId.equals(report.message.getString(11)))
                return report.message;
        }
    }

    private static void assertReport(Message report, char execType, char ordStatus) throws FieldNotFound {
        assertEquals(execType, report.getChar(150), report.toString());
        assertEquals(ordStatus, report.getChar(39), report.toString());
    }

    private record Report(long time, Message message) {
    }

    private static final class Client implements Application {
        @Override
        public void fromApp(Message message, SessionID sessionId) {
            received.add(new Report(System.currentTimeMillis(), message));
        }

        @Override
        public void onCreate(SessionID sessionId) {
        }

        @Override
        public void onLogon(SessionID sessionId) {
        }

        @Override
        public void onLogout(SessionID sessionId) {
        }

        @Override
        public void toAdmin(Message message, SessionID sessionId) {
        }

        @Override
        public void fromAdmin(Message message, SessionID sessionId) {
        }

        @Override
        public void toApp(Message message, SessionID sessionId) {
        }
    }
}
