/*
 * Starts the program once with one order-entry session and two drop-copy sessions, then checks
 * what each drop copy receives for orders sent over the order-entry client. The program and the
 * clients `trader` and `allEvents` are static, so both tests share them. The DCCLIENT2 client is
 * opened and closed inside its test. Each test uses its own ClOrdID prefix and filters on it, so
 * the tests can run in any order.
 */
package lansaren.ember.service.dropcopy;

import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.FixClient;
import lansaren.ember.service.ProgramFixture;
import lansaren.ember.service.engine.EmberEngineBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import quickfix.ConfigError;
import quickfix.Message;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static lansaren.ember.service.FixClient.field;
import static lansaren.ember.service.FixClient.order;
import static lansaren.ember.service.FixClient.timed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program with the order-entry client TCLIENT1 (port 17601) and two drop copies, DC1 (every event, DCCLIENT1 on 17611)
 * and DC2 (trades only, none of account ACC9, DCCLIENT2 on 17612); QuickFIX/J with its defaults as the clients.
 */
class DropCopyJoinTest {

    /**
     * Static, so the single program started in start keeps its files in one directory for the
     * whole class.
     */
    @TempDir
    static Path work;

    private static EmberServiceProxy ember;
    /**
     * Opened in start and closed in stop; every order goes out over `trader`.
     */
    private static FixClient trader, allEvents;

    @BeforeAll
    static void start() throws Exception {
        Properties settings = ProgramFixture.settings(work);
        settings.setProperty("gateway.trade", "OEGW1");
        settings.setProperty("clientdb.test.clientCount", "1");
        settings.setProperty("clientdb.test.tradeBasePort", "17601");
        settings.setProperty("gateway.OEGW1.host", "127.0.0.1");
        settings.setProperty("dropcopy", "DC1,DC2");
        // Builds DC1 on port 17611 and DC2 on 17612 (17610 + n), each with its own target CompID
        // and password "secret" + n.
        for (int n = 1; n <= 2; n++) {
            settings.setProperty("dropcopy.DC" + n + ".fix.host", "127.0.0.1");
            settings.setProperty("dropcopy.DC" + n + ".fix.port", String.valueOf(17610 + n));
            settings.setProperty("dropcopy.DC" + n + ".fix.targetCompId", "DCCLIENT" + n);
            settings.setProperty("dropcopy.DC" + n + ".fix.password", "secret" + n);
            settings.setProperty("dropcopy.DC" + n + ".fix.resendRequestBatchSize", "100");
            settings.setProperty("dropcopy.DC" + n + ".storeFile", "messages");
        }
        // Only DC2 is filtered; DC1 keeps the default and copies every event.
        settings.setProperty("dropcopy.DC2.filter.type", "TRADES");
        settings.setProperty("dropcopy.DC2.filter.account.excludes", "ACC9"); // the orders have no Account(1)
        // build only assembles the program; open starts it, and the clients below need it started.
        ember = new EmberEngineBuilder(settings).build();
        ember.open();
        // Both clients are started before either logon is awaited.
        trader = connect("TCLIENT1", 17601);
        allEvents = connect("DCCLIENT1", 17611, "LogonTag=554=secret1");
        trader.awaitLogon("TCLIENT1");
        allEvents.awaitLogon("DCCLIENT1");
    }

    @AfterAll
    static void stop() {
        // Clients close before the program; the null checks cover a start that failed before a
        // client or the program was made.
        for (FixClient client : new FixClient[] {trader, allEvents})
            if (client != null)
                client.close();
        if (ember != null)
            ember.close();
    }

    @Test
    void everyEventOfTheOrdersIsCopied() throws Exception {
        // From the ExecTypes asserted below, ALL1 ends filled while ALL2 stays open for the
        // cancel.
        send(order("ALL1", '3', "1000"));
        send(order("ALL2", '0', "1000"));
        // Waiting for ALL2's New report ensures the cancel refers to an order the program already
        // accepted.
        trader.await("TCLIENT1", report("ALL2", '0'));
        // MsgType F is an Order Cancel Request: ClOrdID ALL3 cancels OrigClOrdID ALL2.
        send(timed("F", 11, "ALL3", 41, "ALL2"));
        trader.await("TCLIENT1", report("ALL3", '4'));

        // The trader's own reports, rendered with the "TCLIENT1:" prefix so they can be compared
        // with the drop copy's prefixed ids; a report without ClOrdID becomes "null" and is
        // dropped by the filter.
        List<String> expected = trader.received("TCLIENT1").stream().filter(m -> String.valueOf(field(m, 11)).startsWith("ALL"))
                .map(m -> describe(m, "TCLIENT1:")).toList();
        // ALL1 yields A, 0, F and ALL2/ALL3 yield A, 0, 4.
        assertEquals(List.of("A", "0", "F", "A", "0", "4"), expected.stream().map(line -> line.split(" ")[0]).toList());
        // The cancel report is the last of the six, so waiting for it on DC1 comes before the
        // comparison of the full list.
        allEvents.await("DCCLIENT1", report("TCLIENT1:ALL3", '4'));
        // The drop copy must carry the same reports, in the same order, with the same ExecIDs and
        // prefixed ids.
        assertEquals(expected, allEvents.received("DCCLIENT1").stream().filter(m -> String.valueOf(field(m, 11)).startsWith("TCLIENT1:ALL"))
                .map(m -> describe(m, "")).toList());
    }

    @Test
    void tradesFilterResendAndPassword() throws Exception {
        // Both orders are sent before DC2 ever logs on, so their reports can only reach it later.
        send(order("TRD1", '3', "1000"));
        send(order("TRD2", '0', "1000"));
        trader.await("TCLIENT1", report("TRD2", '0'));

        // A wrong password ends in a Logout (35=5) whose Text(58) names the mismatch, and the
        // session never counts as logged on.
        try (FixClient wrongPassword = connect("DCCLIENT2", 17612, "LogonTag=554=wrong")) {
            assertEquals("Password(554) does not match", field(wrongPassword.await("DCCLIENT2", m -> "5".equals(field(m, 35))), 58));
            assertFalse(wrongPassword.isLoggedOn("DCCLIENT2"));
        }
        try (FixClient trades = connect("DCCLIENT2", 17612, "LogonTag=554=secret2")) {
            // TRD1's fill came before this logon, so it arrives marked PossDupFlag(43)=Y.
            assertEquals("Y", field(trades.await("DCCLIENT2", report("TCLIENT1:TRD1", 'F')), 43));
            send(order("TRD3", '3', "1000"));
            // TRD3 is filled while the session is up, so its fill carries no PossDupFlag.
            assertNull(field(trades.await("DCCLIENT2", report("TCLIENT1:TRD3", 'F')), 43));
            List<Message> received = trades.received("DCCLIENT2");
            // Everything DC2 received must be a fill (ExecType F): the trades filter drops the
            // pending-new and new reports of all three orders.
            assertTrue(received.stream().allMatch(m -> "F".equals(field(m, 150))), received::toString);
        }
    }

    /** A client with QuickFIX/J's defaults and no data dictionary; options: further session settings. */
    private static FixClient connect(String sender, int port, String... options) throws ConfigError {
        // ResetOnLogon=N keeps sequence numbers across logons; the caller's options follow these
        // two defaults.
        return new FixClient(Map.of(sender, port), Stream.concat(Stream.of("ResetOnLogon=N", "UseDataDictionary=N"), Stream.of(options))
                .toArray(String[]::new));
    }

    private static void send(Message message) throws Exception {
        trader.send("TCLIENT1", message);
    }

    /**
     * Matches an ExecutionReport (35=8) with the given ClOrdID(11) and ExecType(150).
     */
    private static Predicate<Message> report(String clOrdId, char execType) {
        return m -> "8".equals(field(m, 35)) && clOrdId.equals(field(m, 11)) && String.valueOf(execType).equals(field(m, 150));
    }

    /** ExecType, ExecID, ClOrdID and OrigClOrdID, the ids with the prefix. */
    private static String describe(Message report, String prefix) {
        // OrigClOrdID is appended only when present, e.g. a cancel report gives "4 <ExecID>
        // TCLIENT1:ALL3 TCLIENT1:ALL2".
        return field(report, 150) + " " + field(report, 17) + " " + prefix + field(report, 11)
                + (report.isSetField(41) ? " " + prefix + field(report, 41) : "");
    }
}
