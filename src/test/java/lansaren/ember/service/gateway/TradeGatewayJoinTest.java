package lansaren.ember.service.gateway;

import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.FixClient;
import lansaren.ember.service.ProgramFixture;
import lansaren.ember.service.engine.EmberEngineBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import quickfix.Message;

import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import static lansaren.ember.service.FixClient.assertReport;
import static lansaren.ember.service.FixClient.field;
import static lansaren.ember.service.FixClient.message;
import static lansaren.ember.service.FixClient.order;
import static lansaren.ember.service.FixClient.timed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program with the order-entry gateways OEGW1 (TCLIENT1, TCLIENT2 on 17001-17002) and OEGW2 (TCLIENT3 on 17003, with
 * the base authentication service) and the echo gateway ECHO1 (TCLIENT5 on 17005); QuickFIX/J is the client.
 */
class TradeGatewayJoinTest {

    @TempDir
    static Path work;

    private static EmberServiceProxy ember;
    private static FixClient client;

    @BeforeAll
    static void start() throws Exception {
        Properties settings = ProgramFixture.settings(work);
        settings.setProperty("gateway.trade", "OEGW1,OEGW2");
        settings.setProperty("gateway.echo", "ECHO1");
        settings.setProperty("gateway.authentication", "OEGW2");
        settings.setProperty("clientdb.test.clientCount", "2");
        settings.setProperty("clientdb.test.tradeBasePort", "17001");
        for (String gateway : new String[] {"OEGW1", "OEGW2", "ECHO1"})
            settings.setProperty("gateway." + gateway + ".host", "127.0.0.1");
        ember = new EmberEngineBuilder(settings).build();
        ember.open();
        client = new FixClient(Map.of("TCLIENT1", 17001, "TCLIENT2", 17002, "TCLIENT3", 17003, "TCLIENT5", 17005));
        client.awaitLogon("TCLIENT1", "TCLIENT2", "TCLIENT5");
    }

    @AfterAll
    static void stop() {
        if (client != null)
            client.close();
        if (ember != null)
            ember.close();
    }

    @Test
    void ordersComeBackAsExecutionReports() throws Exception {
        String news = await("TCLIENT1", "B", null).toRawString();
        assertTrue(news.contains("\u0001148=Connector Status\u0001") && news.contains("\u000158=SIM:CONNECTED\u0001"), news);

        client.send("TCLIENT1", order("IOC1", '3', "1000"));
        assertReport(await("TCLIENT1", "8", "IOC1"), 'A', 'A');
        assertReport(await("TCLIENT1", "8", "IOC1"), '0', '0');
        Message fill = await("TCLIENT1", "8", "IOC1");
        assertReport(fill, 'F', '2');
        assertEquals(1000, fill.getDouble(14));

        client.send("TCLIENT1", order("DAY1", '0', "5000"));
        assertReport(await("TCLIENT1", "8", "DAY1"), 'A', 'A');
        assertReport(await("TCLIENT1", "8", "DAY1"), '0', '0');
        Message replace = order("DAY2", '0', "6000");
        replace.getHeader().setString(35, "G");
        replace.setString(41, "DAY1");
        client.send("TCLIENT1", replace);
        Message replaced = await("TCLIENT1", "8", "DAY2");
        assertReport(replaced, '5', '0');
        assertEquals("DAY1", replaced.getString(41));
        assertEquals(6000, replaced.getDouble(38));

        client.send("TCLIENT1", message("H", 11, "DAY2"));
        assertReport(await("TCLIENT1", "8", "DAY2"), 'I', '0');

        client.send("TCLIENT1", timed("F", 11, "DAY3", 41, "DAY2"));
        Message cancelled = await("TCLIENT1", "8", "DAY3");
        assertReport(cancelled, '4', '4');
        assertEquals("DAY2", cancelled.getString(41));
    }

    @Test
    void badRequestsAreRejectedAndEventsGoToTheSendingSession() throws Exception {
        Message noQuantity = order("BAD1", '3', "1000");
        noQuantity.removeField(38);
        client.send("TCLIENT2", noQuantity);
        Message rejected = await("TCLIENT2", "8", "BAD1");
        assertReport(rejected, '8', '8');
        assertEquals("Missing field 38", rejected.getString(58));

        client.send("TCLIENT2", message("F", 11, "BAD2", 41, "BAD1"));
        Message cancelRejected = await("TCLIENT2", "9", "BAD2");
        assertEquals(1, cancelRejected.getInt(434));
        assertEquals("Missing field 60", cancelRejected.getString(58));
        client.send("TCLIENT2", message("R", 131, "BAD3"));
        assertEquals(3, await("TCLIENT2", "j", null).getInt(380));

        client.send("TCLIENT2", order("DAY3", '0', "5000"));
        assertReport(await("TCLIENT2", "8", "DAY3"), 'A', 'A');
        assertReport(await("TCLIENT2", "8", "DAY3"), '0', '0');
        client.send("TCLIENT2", message("q", 11, "MASS1", 530, "7"));
        Message massCancelled = await("TCLIENT2", "8", "MASS1");
        assertReport(massCancelled, '4', '4');
        assertEquals("DAY3", massCancelled.getString(41));

        client.send("TCLIENT2", order("IOC2", '3', "1000"));
        assertReport(await("TCLIENT2", "8", "IOC2"), 'A', 'A');
        assertReport(await("TCLIENT2", "8", "IOC2"), '0', '0');
        assertReport(await("TCLIENT2", "8", "IOC2"), 'F', '2');
        for (Message message : client.received("TCLIENT1"))
            assertFalse(message.isSetField(11) && message.getString(11).equals("IOC2"), message.toString());
    }

    @Test
    void echoGatewayReturnsTheMessage() throws Exception {
        Message order = order("ECHO1", '3', "1000");
        client.send("TCLIENT5", order);
        assertEquals(fields(order), fields(await("TCLIENT5", "D", "ECHO1")));
    }

    @Test
    void authenticationServiceRefusesTheLogon() throws Exception {
        assertEquals("No reason", await("TCLIENT3", "5", null).getString(58));
        assertFalse(client.isLoggedOn("TCLIENT3"));
    }

    /** The next message of the type (and ClOrdID) that the client gets; others are passed over. */
    private static Message await(String sender, String msgType, String clOrdId) throws InterruptedException {
        return client.await(sender, m -> msgType.equals(field(m, 35)) && (clOrdId == null || clOrdId.equals(field(m, 11))));
    }

    private static Map<Integer, Object> fields(Message message) {
        Map<Integer, Object> fields = new TreeMap<>();
        message.iterator().forEachRemaining(field -> fields.put(field.getTag(), field.getObject()));
        return fields;
    }
}
