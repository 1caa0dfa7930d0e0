/*
 * Runs a QuickFIX/J test client and turns its asynchronous callbacks into blocking waits. The
 * constructor builds shared default settings plus one session per client and starts connecting.
 * fromApp and fromAdmin then append each incoming message to that client's list and note its
 * arrival time. await scans each list from a per-client cursor and moves the cursor past the
 * match, so successive awaits consume one client's messages in order. The static helpers build and
 * read messages by raw FIX tag numbers.
 */
package lansaren.ember.service;

import quickfix.Application;
import quickfix.ConfigError;
import quickfix.DefaultMessageFactory;
import quickfix.FieldMap;
import quickfix.FieldNotFound;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A QuickFIX/J initiator with one FIX 4.4 session per client (SenderCompID, TargetCompID LANSAREN) to 127.0.0.1, that
 * keeps the application messages and logouts each session gets and when they came.
 */
public final class FixClient implements Application, AutoCloseable {

    /**
     * One list per configured client, keyed by SenderCompID. CopyOnWriteArrayList lets the
     * QuickFIX/J threads append while a test thread iterates.
     */
    private final Map<String, List<Message>> received = new ConcurrentHashMap<>();
    /**
     * Per client, the index of the first message await has not yet consumed; it starts at 0.
     */
    private final Map<String, Integer> next = new ConcurrentHashMap<>();
    /**
     * Arrival time in ms of each recorded message; time() looks it up here.
     */
    private final Map<Message, Long> times = new ConcurrentHashMap<>();
    private final SocketInitiator initiator;

    /**
     * Connects each client to its port: heartbeats every 30 s, reconnects every second, ResetOnLogon=Y,
     * ValidateIncomingMessage=N; options ("Key=Value") add or replace session settings.
     */
    public FixClient(Map<String, Integer> ports, String... options) throws ConfigError {
        SessionSettings settings = new SessionSettings();
        // Defaults go in first and options after, so an option with the same key replaces the
        // default. Splitting with limit 2 keeps later '=' in the value: "A=b=c" sets A to "b=c".
        // An option with no '=' throws ArrayIndexOutOfBoundsException.
        Stream.concat(Stream.of("ConnectionType=initiator", "SocketConnectHost=127.0.0.1", "HeartBtInt=30", "ReconnectInterval=1",
                "NonStopSession=Y", "ResetOnLogon=Y", "ValidateIncomingMessage=N"), Stream.of(options))
                .map(option -> option.split("=", 2)).forEach(option -> settings.setString(option[0], option[1]));
        ports.forEach((client, port) -> {
            // Only the port is set per session; every other setting is the shared default.
            settings.setLong(id(client), "SocketConnectPort", port);
            received.put(client, new CopyOnWriteArrayList<>());
            next.put(client, 0);
        });
        // MemoryStoreFactory keeps sequence numbers only in memory.
        initiator = new SocketInitiator(this, new MemoryStoreFactory(), settings, new DefaultMessageFactory());
        // Connecting happens in the background, so callers use awaitLogon before sending.
        initiator.start();
    }

    public void awaitLogon(String... clients) throws InterruptedException {
        // Polls every 20 ms; the assertion fails the test once 10 s pass without all clients
        // logged on.
        for (long deadline = System.currentTimeMillis() + 10_000; !Stream.of(clients).allMatch(this::isLoggedOn); Thread.sleep(20))
            assertTrue(System.currentTimeMillis() < deadline, "FIX clients not logged on");
    }

    public boolean isLoggedOn(String client) {
        return Session.lookupSession(id(client)).isLoggedOn();
    }

    public void send(String client, Message message) throws SessionNotFound {
        // sendToTarget returns false when the session does not take the message, and that fails
        // the assertion.
        assertTrue(Session.sendToTarget(message, id(client)));
    }

    /** The next message of the client that matches, after the one last awaited; others are passed over. */
    public Message await(String client, Predicate<Message> match) throws InterruptedException {
        List<Message> messages = received.get(client);
        for (long deadline = System.currentTimeMillis() + 5_000; ; Thread.sleep(10)) {
            // Messages skipped before the match are not seen again. For a list [r1, r2, r3] where
            // r2 matches, the cursor becomes 2 and a later await starts at r3.
            for (int i = next.get(client); i < messages.size(); i++) {
                if (match.test(messages.get(i))) {
                    next.put(client, i + 1);
                    return messages.get(i);
                }
            }
            // The failure text is built only on failure and lists just the unconsumed messages;
            // the loop rescans every 10 ms for 5 s.
            assertTrue(System.currentTimeMillis() < deadline,
                    () -> client + " got no such message among " + messages.subList(next.get(client), messages.size()));
        }
    }

    /** Everything the client got. */
    public List<Message> received(String client) {
        return received.get(client);
    }

    /** When the message came, in ms. */
    public long time(Message message) {
        // A message that never came through fromApp has no entry, and unboxing the null throws
        // NullPointerException.
        return times.get(message);
    }

    @Override
    public void close() {
        initiator.stop();
    }

    /** A message of the type with the fields (tag, value, ...). */
    public static Message message(String msgType, Object... tagsAndValues) {
        Message message = new Message();
        // Tag 35 is MsgType and belongs in the header.
        message.getHeader().setString(35, msgType);
        // Arguments are read in (Integer tag, value) pairs. String.valueOf lets a value be a char
        // or a number. An odd count throws ArrayIndexOutOfBoundsException, and a tag that is not
        // an Integer throws ClassCastException.
        for (int i = 0; i < tagsAndValues.length; i += 2)
            message.setString((Integer) tagsAndValues[i], String.valueOf(tagsAndValues[i + 1]));
        return message;
    }

    /** The same with TransactTime(60) now. */
    public static Message timed(String msgType, Object... tagsAndValues) {
        Message message = message(msgType, tagsAndValues);
        // Tag 60 is TransactTime, set to the current UTC time.
        message.setUtcTimeStamp(60, LocalDateTime.now(ZoneOffset.UTC));
        return message;
    }

    /** A limit order to buy EUR/USD at 1.1 on the simulator SIM. */
    public static Message order(String clOrdId, char timeInForce, String quantity) {
        // This is a NewOrderSingle (D). The tags are ClOrdID 11, Symbol 55, OrderQty 38, OrdType
        // 40 = 2 (limit), Price 44, Side 54 = 1 (buy), TimeInForce 59 and ExDestination 76.
        return timed("D", 11, clOrdId, 55, "EUR/USD", 38, quantity, 40, "2", 44, "1.1", 54, "1", 59, timeInForce, 76, "SIM");
    }

    /** The field of the body or header; null when absent. */
    public static String field(Message message, int tag) {
        // The body is checked first, so a tag present in both places yields the body's value.
        FieldMap fields = message.isSetField(tag) ? message : message.getHeader();
        try {
            return fields.isSetField(tag) ? fields.getString(tag) : null;
        } catch (FieldNotFound e) {
            // FieldNotFound is wrapped unchecked so field can be used inside the Predicate lambdas
            // given to await.
            throw new IllegalStateException(e);
        }
    }

    public static void assertReport(Message report, char execType, char ordStatus) throws FieldNotFound {
        // Tag 150 is ExecType and 39 is OrdStatus; the whole message is shown on failure.
        assertEquals(execType, report.getChar(150), report.toString());
        assertEquals(ordStatus, report.getChar(39), report.toString());
    }

    private static SessionID id(String client) {
        // The client name is the SenderCompID, which fromApp uses to find the list.
        return new SessionID("FIX.4.4", client, "LANSAREN");
    }

    @Override
    public void fromApp(Message message, SessionID sessionId) {
        // The time is stored before the message is listed, so any message a test can see already
        // has a time.
        times.put(message, System.currentTimeMillis());
        received.get(sessionId.getSenderCompID()).add(message);
    }

    @Override
    public void fromAdmin(Message message, SessionID sessionId) {
        // Of the admin messages, only Logout (35=5) is recorded, so tests can await logouts like
        // application messages.
        if ("5".equals(field(message, 35)))
            fromApp(message, sessionId);
    }

    /**
     * The remaining Application callbacks are required by the interface and do nothing.
     */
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
    public void toApp(Message message, SessionID sessionId) {
    }
}
