package lansaren.ember.service.gateway;

import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.engine.EmberEngineBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import quickfix.Application;
import quickfix.DefaultMessageFactory;
import quickfix.FieldNotFound;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.SLF4JLogFactory;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program with the order-entry gateways OEGW1 (TCLIENT1, TCLIENT2 on 17001-17002) and OEGW2 (TCLIENT3 on 17003, with
 * the base authentication service) and the echo gateway ECHO1 (TCLIENT5 on 17005); QuickFIX/J is the client.
 */
class TradeGatewayJoinTest {

    @TempDir
    static Path work;

    private static final Map<String, BlockingQueue<Message>> received = new ConcurrentHashMap<>();
    private static EmberServiceProxy ember;
    private static SocketInitiator initiator;

    @BeforeAll
    static void start() throws Exception {
        Properties settings = EmberEngineBuilder.loadSettings(null);
        settings.setProperty("engine.workFolder", work.toString());
        for (String key : new String[] {"timebase.enabled", "bus.aeron.enabled", "bus.ebit.enabled"})
            settings.setProperty(key, "false");
        for (String key : new String[] {"bus.standaloneGateway.name", "dropcopy", "algorithm.names"})
            settings.setProperty(key, "");
        settings.setProperty("gateway.trade", "OEGW1,OEGW2");
        settings.setProperty("gateway.authentication", "OEGW2");
        settings.setProperty("clientdb.test.clientCount", "2");
        settings.setProperty("clientdb.test.tradeBasePort", "17001");
        for (String gateway : new String[] {"OEGW1", "OEGW2", "ECHO1"})
            settings.setProperty("gateway." + gateway + ".host", "127.0.0.1");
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
        for (int client : new int[] {1, 2, 3, 5}) {
            SessionID id = new SessionID("FIX.4.4", "TCLIENT" + client, "LANSAREN");
            fix.setLong(id, "SocketConnectPort", 17000 + client);
            received.put(id.getSenderCompID(), new LinkedBlockingQueue<>());
        }
        initiator = new SocketInitiator(new Client(), new MemoryStoreFactory(), fix, new SLF4JLogFactory(fix), new DefaultMessageFactory());
        initiator.start();
        long deadline = System.currentTimeMillis() + 10_000;
        while (!initiator.getSessions().stream().allMatch(id -> id.getSenderCompID().equals("TCLIENT3") || Session.lookupSession(id).isLoggedOn())) {
            assertTrue(System.currentTimeMillis() < deadline, "FIX clients not logged on");
            Thread.sleep(50);
        }
    }

    @AfterAll
    static void stop() {
        if (initiator != null)
            initiator.stop();
        if (ember != null)
            ember.close();
    }

    @Test
    void ordersComeBackAsExecutionReports() throws Exception {
        String news = await("TCLIENT1", "B", null).toRawString();
        assertTrue(news.contains("\u0001148=Connector Status\u0001") && news.contains("\u000158=SIM:CONNECTED\u0001"), news);

        send("TCLIENT1", order("IOC1", '3', "1000"));
        assertReport(await("TCLIENT1", "8", "IOC1"), 'A', 'A');
        assertReport(await("TCLIENT1", "8", "IOC1"), '0', '0');
        Message fill = await("TCLIENT1", "8", "IOC1");
        assertReport(fill, 'F', '2');
        assertEquals(1000, fill.getDouble(14));

        send("TCLIENT1", order("DAY1", '0', "5000"));
        assertReport(await("TCLIENT1", "8", "DAY1"), 'A', 'A');
        assertReport(await("TCLIENT1", "8", "DAY1"), '0', '0');
        Message replace = order("DAY2", '0', "6000");
        replace.getHeader().setString(35, "G");
        replace.setString(41, "DAY1");
        send("TCLIENT1", replace);
        Message replaced = await("TCLIENT1", "8", "DAY2");
        assertReport(replaced, '5', '0');
        assertEquals("DAY1", replaced.getString(41));
        assertEquals(6000, replaced.getDouble(38));

        send("TCLIENT1", message("H", 11, "DAY2"));
        assertReport(await("TCLIENT1", "8", "DAY2"), 'I', '0');

        Message cancel = message("F", 11, "DAY3", 41, "DAY2");
        cancel.setUtcTimeStamp(60, LocalDateTime.now(ZoneOffset.UTC));
        send("TCLIENT1", cancel);
        Message cancelled = await("TCLIENT1", "8", "DAY3");
        assertReport(cancelled, '4', '4');
        assertEquals("DAY2", cancelled.getString(41));
    }

    @Test
    void badRequestsAreRejectedAndEventsGoToTheSendingSession() throws Exception {
        Message noQuantity = order("BAD1", '3', "1000");
        noQuantity.removeField(38);
        send("TCLIENT2", noQuantity);
        Message rejected = await("TCLIENT2", "8", "BAD1");
        assertReport(rejected, '8', '8');
        assertEquals("Missing field 38", rejected.getString(58));

        send("TCLIENT2", message("F", 11, "BAD2", 41, "BAD1"));
        Message cancelRejected = await("TCLIENT2", "9", "BAD2");
        assertEquals(1, cancelRejected.getInt(434));
        assertEquals("Missing field 60", cancelRejected.getString(58));
        send("TCLIENT2", message("q", 11, "BAD3"));
        assertEquals(3, await("TCLIENT2", "j", null).getInt(380));

        send("TCLIENT2", order("IOC2", '3', "1000"));
        assertReport(await("TCLIENT2", "8", "IOC2"), 'A', 'A');
        assertReport(await("TCLIENT2", "8", "IOC2"), '0', '0');
        assertReport(await("TCLIENT2", "8", "IOC2"), 'F', '2');
        for (Message message : received.get("TCLIENT1"))
            assertFalse(message.isSetField(11) && message.getString(11).equals("IOC2"), message.toString());
    }

    @Test
    void echoGatewayReturnsTheMessage() throws Exception {
        Message order = order("ECHO1", '3', "1000");
        send("TCLIENT5", order);
        assertEquals(fields(order), fields(await("TCLIENT5", "D", "ECHO1")));
    }

    @Test
    void authenticationServiceRefusesTheLogon() throws Exception {
        assertEquals("No reason", await("TCLIENT3", "5", null).getString(58));
        assertFalse(Session.lookupSession(new SessionID("FIX.4.4", "TCLIENT3", "LANSAREN")).isLoggedOn());
    }

    private static Message order(String clOrdId, char timeInForce, String quantity) {
        Message order = message("D", 11, clOrdId, 55, "EUR/USD", 38, quantity, 40, "2", 44, "1.1", 54, "1", 76, "SIM");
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

    private static void send(String client, Message message) throws SessionNotFound {
        assertTrue(Session.sendToTarget(message, new SessionID("FIX.4.4", client, "LANSAREN")));
    }

    /** The next message of the type (and ClOrdID) that the client gets; others are passed over. */
    private static Message await(String client, String msgType, String clOrdId) throws Exception {
        long deadline = System.currentTimeMillis() + 5_000;
        while (true) {
            Message message = received.get(client).poll(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            assertNotNull(message, client + " got no " + msgType + " " + clOrdId);
            if (message.getHeader().getString(35).equals(msgType) && (clOrdId == null || clOrdId.equals(message.getString(11))))
                return message;
        }
    }

    private static void assertReport(Message report, char execType, char ordStatus) throws FieldNotFound {
        assertEquals(execType, report.getChar(150), report.toString());
        assertEquals(ordStatus, report.getChar(39), report.toString());
    }

    private static Map<Integer, Object> fields(Message message) {
        Map<Integer, Object> fields = new TreeMap<>();
        message.iterator().forEachRemaining(field -> fields.put(field.getTag(), field.getObject()));
        return fields;
    }

    private static final class Client implements Application {
        @Override
        public void fromApp(Message message, SessionID sessionId) {
            received.get(sessionId.getSenderCompID()).add(message);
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
            fromApp(message, sessionId);
        }

        @Override
        public void toApp(Message message, SessionID sessionId) {
        }
    }
}
