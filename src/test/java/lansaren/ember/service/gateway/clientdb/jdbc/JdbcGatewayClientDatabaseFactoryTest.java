package lansaren.ember.service.gateway.clientdb.jdbc;

import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.ProgramFixture;
import lansaren.ember.service.engine.EmberEngineBuilder;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientDatabase;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;
import lansaren.ember.service.gateway.clientdb.api.GatewayType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.*;

/** Needs the MariaDB that .ci/run starts (schema src/main/resources/clientdb/schema.sql); -Dclientdb.uri/user/password or CLIENTDB_URI/USER/PASSWORD override it. */
class JdbcGatewayClientDatabaseFactoryTest {

    static final String URI = setting("uri", "jdbc:mariadb://localhost:3306/ember");
    static final String USER = setting("user", "ember");
    static final String PASSWORD = setting("password", "ember");

    @TempDir
    Path work;

    private EmberServiceProxy ember;

    @BeforeEach
    void insertRows() throws SQLException {
        deleteRows();
        update("INSERT INTO FixGateways (GatewayId, GatewayName, GatewayType, IsAlive) VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
                9901, "JTGW1", 1, 1, 9902, "JTGW2", 2, 1, 9903, "JTGW3", 1, 1);
        update("INSERT INTO FixSessions (FixSessionId, GatewayId, CompId, Port, RemoteAddress, Password, IsAlive) VALUES " +
                        "(?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?)",
                9901, 9901, "JTB", 17302, null, null, 1,
                9902, 9901, "JTA", 17301, "127.0.0.1", "secret", 1,
                9903, 9901, "JTGONE", 17303, null, null, 0,
                9904, 9902, "JTMD", 17304, null, null, 1,
                9905, 9903, "JTC", 17305, null, null, 1);
        update("INSERT INTO CustomerSessionBindings (FixSessionId, CustomerId) VALUES (?, ?), (?, ?), (?, ?), (?, ?), (?, ?), (?, ?)",
                9901, "CUST3", 9902, "CUST1", 9902, "CUST2", 9903, "CUST4", 9904, "CUST5", 9905, "CUST6");
    }

    @AfterEach
    void deleteRows() throws SQLException {
        if (ember != null)
            ember.close();
        update("DELETE FROM CustomerSessionBindings WHERE FixSessionId BETWEEN ? AND ?", 9901, 9905);
        update("DELETE FROM FixSessions WHERE FixSessionId BETWEEN ? AND ?", 9901, 9905);
        update("DELETE FROM FixGateways WHERE GatewayId BETWEEN ? AND ?", 9901, 9903);
    }

    @Test
    void readsLiveSessionsOfTheNamedGatewaysMergingCustomerIds() {
        GatewayClientDatabase db = factory("JTGW1 , JTGW2").create();

        List<GatewayClientInfo> trade = db.get(GatewayType.FIX_ORDER_ENTRY, "JTGW1");
        assertEquals(2, trade.size());
        GatewayClientInfo a = trade.get(0);
        assertEquals(List.of(1, "JTA", 17301, "127.0.0.1", "secret", "JTGW1", GatewayType.FIX_ORDER_ENTRY),
                List.of(a.getId(), a.getSenderCompId(), a.getPort(), a.getRemoteAddress(), a.getPassword(), a.getGatewayName(), a.getGatewayType()));
        assertEquals(List.of("CUST1", "CUST2"), a.getCustomerIds().stream().sorted().toList());
        assertEquals(2, trade.get(1).getId());
        assertEquals("JTB", trade.get(1).getSenderCompId());
        assertEquals(List.of("CUST3"), trade.get(1).getCustomerIds());

        assertEquals(GatewayType.FIX_MARKET_DATA, db.get(GatewayType.FIX_MARKET_DATA, "JTGW2").get(0).getGatewayType());
        assertNull(db.get(GatewayType.FIX_ORDER_ENTRY, "JTGW3"));

        List<String> all = new ArrayList<>();
        db.iterate(client -> all.add(client.getGatewayName() + "/" + client.getSenderCompId()));
        assertEquals(List.of("JTGW1/JTA", "JTGW1/JTB", "JTGW2/JTMD"), all.stream().sorted().toList());
    }

    @Test
    void refusesAnUnsupportedSchemaVersion() {
        JdbcGatewayClientDatabaseFactory factory = factory("JTGW1");
        factory.setDatabaseSchemaVersion(2);
        RuntimeException e = assertThrows(RuntimeException.class, factory::create);
        assertTrue(e.getMessage().contains("Unsupported database schema version: 2"), e.getMessage());
    }

    @Test
    void theProgramsOrderEntryGatewayAcceptsExactlyTheClientsOfItsRows() throws Exception {
        Properties settings = ProgramFixture.settings(work);
        settings.setProperty("gateway.trade", "JTGW1");
        settings.setProperty("gateway.JTGW1.host", "127.0.0.1");
        settings.setProperty("clientdb.factory", "jdbc");
        settings.setProperty("clientdb.jdbc.connectionUri", URI);
        settings.setProperty("clientdb.jdbc.username", USER);
        settings.setProperty("clientdb.jdbc.password", PASSWORD);
        settings.setProperty("clientdb.jdbc.gatewayNames", "JTGW1");
        ember = new EmberEngineBuilder(settings).build();
        ember.open();

        long deadline = System.currentTimeMillis() + 10_000;
        String reply = null;
        while (reply == null) {
            try {
                reply = logon(17301, "JTA", "secret");
            } catch (ConnectException e) {
                assertTrue(System.currentTimeMillis() < deadline, "gateway not listening");
                Thread.sleep(50);
            }
        }
        assertTrue(reply.contains("\u000135=A\u0001"), reply);
        assertTrue(logon(17301, "JTA", null).contains("\u000135=5\u0001"));
        assertTrue(logon(17302, "JTB", null).contains("\u000135=A\u0001"));
        assertTrue(logon(17302, "JTA", "secret").contains("\u000135=5\u0001"));
        assertThrows(ConnectException.class, () -> logon(17303, "JTGONE", null));
        assertThrows(ConnectException.class, () -> logon(17305, "JTC", null));
    }

    /** Sends a FIX 4.4 Logon (with Password(554) unless null) and returns the first reply. */
    private static String logon(int port, String sender, String password) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(5000);
            String body = "35=A\u000149=" + sender + "\u000156=LANSAREN\u000134=1\u000152=20260101-00:00:00.000\u000198=0\u0001108=30\u0001"
                    + (password != null ? "554=" + password + "\u0001" : "");
            String message = "8=FIX.4.4\u00019=" + body.length() + "\u0001" + body;
            message += String.format("10=%03d\u0001", message.chars().sum() % 256);
            socket.getOutputStream().write(message.getBytes(US_ASCII));
            byte[] reply = new byte[1024];
            return new String(reply, 0, Math.max(0, socket.getInputStream().read(reply)), US_ASCII);
        }
    }

    static JdbcGatewayClientDatabaseFactory factory(String gatewayNames) {
        JdbcGatewayClientDatabaseFactory factory = new JdbcGatewayClientDatabaseFactory();
        factory.setConnectionUri(URI);
        factory.setUsername(USER);
        factory.setPassword(PASSWORD);
        factory.setGatewayNames(gatewayNames);
        return factory;
    }

    static void update(String sql, Object... values) throws SQLException {
        try (Connection connection = DriverManager.getConnection(URI, USER, PASSWORD);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                statement.setObject(i + 1, values[i]);
            statement.executeUpdate();
        }
    }

    private static String setting(String name, String defaultValue) {
        String value = System.getenv("CLIENTDB_" + name.toUpperCase());
        return System.getProperty("clientdb." + name, value != null ? value : defaultValue);
    }
}
