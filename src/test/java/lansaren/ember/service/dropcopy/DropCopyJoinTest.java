package lansaren.ember.service.dropcopy;

import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.engine.EmberEngineBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import quickfix.Application;
import quickfix.DefaultMessageFactory;
import quickfix.FieldMap;
import quickfix.FieldNotFound;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program with the order-entry client TCLIENT1 (port 17601) and two drop copies, DC1 (every event, DCCLIENT1 on 17611)
 * and DC2 (trades only, DCCLIENT2 on 17612); QuickFIX/J with its defaults as the clients.
 */
class DropCopyJoinTest {

    @TempDir
    static Path work;

    private static final Client trader = new Client(null), allEvents = new Client("secret1");
    private static EmberServiceProxy ember;
    private static SocketInitiator traderSession, allEventsSession;

    @BeforeAll
    static void start() throws Exception {
        Properties settings = EmberEngineBuilder.loadSettings(null);
        settings.setProperty("engine.workFolder", work.toString());
        for (String key : new String[] {"timebase.enabled", "bus.aeron.enabled", "bus.ebit.enabled"})
            settings.setProperty(key, "false");
        settings.setProperty("bus.standaloneGateway.name", "");
        settings.setProperty("gateway.echo", "");
        settings.setProperty("clientdb.test.clientCount", "1");
        settings.setProperty("clientdb.test.tradeBasePort", "17601");
        settings.setProperty("gateway.OEGW1.host", "127.0.0.1");
        settings.setProperty("dropcopy", "DC1,DC2");
        for (int n = 1; n <= 2; n++) {
            settings.setProperty("dropcopy.DC" + n + ".fix.host", "127.0.0.1");
            settings.setProperty("dropcopy.DC" + n + ".fix.port", String.valueOf(17610 + n));
            settings.setProperty("dropcopy.DC" + n + ".fix.targetCompId", "DCCLIENT" + n);
            settings.setProperty("dropcopy.DC" + n + ".fix.password", "secret" + n);
            settings.setProperty("dropcopy.DC" + n + ".fix.resendRequestBatchSize", "100");
            settings.setProperty("dropcopy.DC" + n + ".storeFile", "messages");
        }
        settings.setProperty("dropcopy.DC2.filter.type", "TRADES");
        ember = new EmberEngineBuilder(settings).build();
        ember.open();
        traderSession = connect(trader, "TCLIENT1", 17601, "");
        allEventsSession = connect(allEvents, "DCCLIENT1", 17611, "");
        awaitLogon(traderSession);
        awaitLogon(allEventsSession);
    }

    @AfterAll
    static void stop() {
        for (SocketInitiator initiator : new SocketInitiator[] {traderSession, allEventsSession})
            if (initiator != null)
                initiator.stop();
        if (ember != null)
            ember.close();
    }

    @Test
    void everyEventOfTheOrdersIsCopied() throws Exception {
        send(order("ALL1", '3'));
        send(order("ALL2", '0'));
        trader.await(report("ALL2", '0'));
        Message cancel = message("F", 11, "ALL3", 41, "ALL2");
        cancel.setUtcTimeStamp(60, LocalDateTime.now(ZoneOffset.UTC));
        send(cancel);
        trader.await(report("ALL3", '4'));

        List<String> expected = trader.received.stream().filter(m -> String.valueOf(field(m, 11)).startsWith("ALL"))
                .map(m -> describe(m, "TCLIENT1:")).toList();
        assertEquals(List.of("A", "0", "F", "A", "0", "4"), expected.stream().map(line -> line.split(" ")[0]).toList());
        allEvents.await(report("TCLIENT1:ALL3", '4'));
        assertEquals(expected, allEvents.received.stream().filter(m -> String.valueOf(field(m, 11)).startsWith("TCLIENT1:ALL"))
                .map(m -> describe(m, "")).toList());
    }

    @Test
    void tradesFilterResendAndPassword() throws Exception {
        send(order("TRD1", '3'));
        send(order("TRD2", '0'));
        trader.await(report("TRD2", '0'));

        Client wrongPassword = new Client("wrong");
        SocketInitiator session = connect(wrongPassword, "DCCLIENT2", 17612, "wrong");
        try {
            assertEquals("Password(554) does not match", field(wrongPassword.await(m -> "5".equals(field(m, 35))), 58));
            assertFalse(session.isLoggedOn());
        } finally {
            session.stop();
        }

        Client trades = new Client("secret2");
        session = connect(trades, "DCCLIENT2", 17612, "");
        try {
            assertEquals("Y", field(trades.await(report("TCLIENT1:TRD1", 'F')), 43));
            send(order("TRD3", '3'));
            assertNull(field(trades.await(report("TCLIENT1:TRD3", 'F')), 43));
            assertTrue(trades.received.stream().allMatch(m -> "F".equals(field(m, 150))), trades.received::toString);
        } finally {
            session.stop();
        }
    }

    private static SocketInitiator connect(Client client, String senderCompId, int port, String qualifier) throws Exception {
        SessionID id = new SessionID("FIX.4.4", senderCompId, "LANSAREN", qualifier);
        SessionSettings fix = new SessionSettings();
        fix.setString("ConnectionType", "initiator");
        fix.setString("SocketConnectHost", "127.0.0.1");
        fix.setString("HeartBtInt", "30");
        fix.setString("ReconnectInterval", "1");
        fix.setString("NonStopSession", "Y");
        fix.setString("UseDataDictionary", "N");
        fix.setLong(id, "SocketConnectPort", port);
        SocketInitiator initiator = new SocketInitiator(client, new MemoryStoreFactory(), fix, new ScreenLogFactory(false, false, false),
                new DefaultMessageFactory());
        initiator.start();
        return initiator;
    }

    private static void awaitLogon(SocketInitiator initiator) throws InterruptedException {
        for (long deadline = System.currentTimeMillis() + 10_000; !initiator.isLoggedOn(); Thread.sleep(20))
            assertTrue(System.currentTimeMillis() < deadline, "FIX client not logged on");
    }

    private static Message order(String clOrdId, char timeInForce) {
        Message order = message("D", 11, clOrdId, 55, "EUR/USD", 38, "1000", 40, "2", 44, "1.1", 54, "1", 76, "SIM");
        order.setChar(59, timeInForce);
        order.setUtcTimeStamp(60, LocalDateTime.now(ZoneOffset.UTC));
        return order;
    }

    private static Message message(String msgType, Object... tagsAndValues) {
        Message message = new Message();
        message.getHeader().setString(35, msgType);
        for (int i = 0; i < tagsAndValues.length; i += 2)
            message.setString((Integer) tagsAndValues[i], (String) tagsAndValues[i + 1]);
        return message;
    }

    private static void send(Message message) throws Exception {
        assertTrue(Session.sendToTarget(message, new SessionID("FIX.4.4", "TCLIENT1", "LANSAREN")));
    }

    private static Predicate<Message> report(String clOrdId, char execType) {
        return m -> "8".equals(field(m, 35)) && clOrdId.equals(field(m, 11)) && String.valueOf(execType).equals(field(m, 150));
    }

    /** ExecType, ExecID, ClOrdID and OrigClOrdID, the ids with the prefix. */
    private static String describe(Message report, String prefix) {
        return field(report, 150) + " " + field(report, 17) + " " + prefix + field(report, 11)
                + (report.isSetField(41) ? " " + prefix + field(report, 41) : "");
    }

    /** The field of the body or header; null when absent. */
    private static String field(Message message, int tag) {
        FieldMap fields = message.isSetField(tag) ? message : message.getHeader();
        try {
            return fields.isSetField(tag) ? fields.getString(tag) : null;
        } catch (FieldNotFound e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Client implements Application {
        private final String password;
        private final List<Message> received = new CopyOnWriteArrayList<>();

        Client(String password) {
            this.password = password;
        }

        Message await(Predicate<Message> match) throws InterruptedException {
            for (long deadline = System.currentTimeMillis() + 5_000; ; Thread.sleep(20)) {
                for (Message message : received)
                    if (match.test(message))
                        return message;
                assertTrue(System.currentTimeMillis() < deadline, () -> "no such message among " + received);
            }
        }

        @Override
        public void toAdmin(Message message, SessionID sessionId) {
            if (password != null && "A".equals(field(message, 35)))
                message.setString(554, password);
        }

        @Override
        public void fromAdmin(Message message, SessionID sessionId) {
            if ("5".equals(field(message, 35)))
                received.add(message);
        }

        @Override
        public void fromApp(Message message, SessionID sessionId) {
            received.add(message);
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
        public void toApp(Message message, SessionID sessionId) {
        }
    }
}
