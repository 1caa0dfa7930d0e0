/*
 * Loads FIX gateway client sessions from a relational database once, during construction, and then
 * serves them from memory grouped by gateway name. The constructor registers the JDBC driver and
 * opens a connection. It builds one query from the schema version and an optional gateway name
 * filter, then walks the ordered rows. Consecutive rows for the same gateway and comp id merge
 * into one client that carries several customer ids. After construction the map is only read, by
 * get and iterate.
 */
package lansaren.ember.service.gateway.clientdb.jdbc;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientDatabase;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;
import lansaren.ember.service.gateway.clientdb.api.GatewayType;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

class JdbcGatewayClientDatabase implements GatewayClientDatabase {
    private final Log log = LogFactory.getLog(JdbcGatewayClientDatabase.class);

    // Map<GatewayName, List<GatewayClientInfo>>
    private final Map<String, List<GatewayClientInfo>> clientSets = new HashMap<>();

    /**
     * Fails fast: a missing driver class, or any error while connecting or loading, becomes an
     * unchecked exception, so no half-loaded instance is returned. The connection is closed as
     * soon as loading ends.
     */
    JdbcGatewayClientDatabase(String driverClassName, String connectionUri, String username, String password,
            String gatewayNames, int databaseSchemaVersion)
    {
        try {
            Class.forName(driverClassName);
        } catch (Exception e) {
            throw new IllegalArgumentException("JDBC Driver class cannot be found: \"" + driverClassName + '"');
        }
        try (Connection conn = DriverManager.getConnection(connectionUri, username, password)) {
            loadClients(conn, gatewayNames, databaseSchemaVersion);
        } catch (Exception e) {
            log.error("Error loading client database from SQL %s").with(e);
            throw new RuntimeException("Error loading client user database: " + e.getMessage());
       }
    }

    /**
     * Each row is one customer binding of a live session on a live gateway. A session bound to
     * several customers yields several rows, and one with no binding yields none because of the
     * inner join.
     */
    private static final String SELECT_STATEMENT_V1 =
        "SELECT g.GatewayName, s.CompId, s.Port, s.RemoteAddress, s.Password, g.GatewayType, c.CustomerId " +
            "FROM FixSessions s " +
            "INNER JOIN FixGateways g ON g.GatewayId = s.GatewayId " +
            "INNER JOIN CustomerSessionBindings c ON c.FixSessionId = s.FixSessionId " +
            "WHERE s.IsAlive = 1 AND g.IsAlive = 1";

    private static String getSelectStatement(int databaseSchemaVersion) {
        // Integer.MIN_VALUE marks an unset version and is read as version 1; any value other than
        // these two is rejected.
        if(databaseSchemaVersion != Integer.MIN_VALUE && databaseSchemaVersion != 1)
            throw new IllegalArgumentException("Unsupported database schema version: " + databaseSchemaVersion);

        return SELECT_STATEMENT_V1;
    }

    private void loadClients(Connection conn, String gatewayNames, int databaseSchemaVersion) throws SQLException {
        String sql = getSelectStatement(databaseSchemaVersion);

        String[] gatewayNamesArray = processGatewayNames(gatewayNames);

        if(gatewayNamesArray != null) {
            // The filter goes after the fixed WHERE clause and before ORDER BY, which must come
            // last, with one placeholder per name.
            sql += " AND g.GatewayName IN (" + questionMarks(gatewayNamesArray.length) + ")";
        }

        // This ordering keeps the rows of each gateway, and of each session, next to each other,
        // which the grouping in the row loop relies on.
        sql += " ORDER BY g.GatewayName, g.GatewayId, s.CompId";

        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            if(gatewayNamesArray != null)
                for(int i = 0; i < gatewayNamesArray.length; i++) {
                    // JDBC parameters are 1-based, so name i binds to placeholder i + 1.
                    ps.setString(i + 1, check(gatewayNamesArray[i]));
                }
            try (ResultSet rs = ps.executeQuery()) {
                loadClients(rs);
            }
        }
    }

    /**
     * Returns the string unchanged, or throws IllegalArgumentException carrying it if any
     * character is not a Java identifier part.
     */
    private static String check(String s) {
        s.chars().forEach(c -> {
            if(!Character.isJavaIdentifierPart(c))
                throw new IllegalArgumentException(s);
        });
        return s;
    }

    /**
     * Builds a comma-separated placeholder list; for example, a count of 3 gives "?,?,?".
     */
    private static String questionMarks(int count) {
        AsciiStringBuilder result = new AsciiStringBuilder();

        for(int i = 0; i < count; i++) {
            if(i > 0)
                result.append(',');
            result.append('?');
        }

        return result.toString();
    }

    /**
     * Rows arrive sorted by gateway name, so each change of name starts a fresh list in the map
     * and restarts client ids at 1. For example, rows for gateways A, A, B give A's clients ids
     * from 1 and B's again from 1.
     */
    private void loadClients(ResultSet rs) throws SQLException {
        String currentGatewayName = null;
        List<GatewayClientInfo> clientSet = null;
        int clientId = 1;

        // Holds the last client created, so that later rows for the same gateway and comp id can
        // add their customer id to it.
        GatewayClientInfo clientInfo = null;
        int gatewayTypeAsInt;
        while (rs.next()) {
            int index = 1;

            String gatewayName = rs.getString(index++);

            if(currentGatewayName == null || !currentGatewayName.equals(gatewayName)) {
                clientSet = new ArrayList<>();
                clientSets.put(gatewayName, clientSet);
                clientId = 1;
                currentGatewayName = gatewayName;
            }

            String compId = rs.getString(index++);
            int port = rs.getInt(index++);
            String remoteAddress = rs.getString(index++);
            String password = rs.getString(index++);
            gatewayTypeAsInt = rs.getInt(index++);
            String customerId = rs.getString(index);

            // Invalid rows are skipped before any client is created, so they use up no id.
            if (!AlphanumericCodec.isValidAndNotEmpty(compId)) {
                log.warn("FIX Gateway session \"%s\" is invalid - name must be ALPHANUMERIC(10) text. Ignoring...").with(compId);
                continue;
            }

            if (!AlphanumericCodec.isValidAndNotEmpty(gatewayName)) {
                log.warn("FIX Gateway gateway \"%s\" is invalid - name must be ALPHANUMERIC(10) text. Ignoring...").with(gatewayName);
                continue;
            }

            // Appending through getCustomerIds works because no legacy customer id is set here, so
            // the getter returns the object's own list.
            if(clientInfo != null && CharSequenceUtil.equals(clientInfo.getGatewayName(), gatewayName) && CharSequenceUtil.equals(clientInfo.getSenderCompId(), compId)) {
                // attach customer ID to existing object of type GatewayClientInfo
                clientInfo.getCustomerIds().add(customerId);
                continue;
            }

            clientInfo = new GatewayClientInfo();

            clientSet.add(clientInfo);

            // Post-increment gives each gateway's first client id 1, the next 2, and so on.
            clientInfo.setId(clientId++);
            clientInfo.setSenderCompId(compId);
            clientInfo.setPort(port);
            clientInfo.setRemoteAddress(remoteAddress);
            clientInfo.setPassword(password);
            clientInfo.setGatewayName(gatewayName);
            clientInfo.getCustomerIds().add(customerId);

            // Stored type code 1 maps to order entry and 2 to market data; any other code is
            // logged and leaves the type unset.
            switch (gatewayTypeAsInt) {
                case 1:
                    clientInfo.setGatewayType(GatewayType.FIX_ORDER_ENTRY);
                    break;
                case 2:
                    clientInfo.setGatewayType(GatewayType.FIX_MARKET_DATA);
                    break;
                default:
                    log.error("Unsupported gateway type %s for FIX client %s for port %s (skipping)").
                            with(gatewayTypeAsInt).
                            with(compId).
                            with(port);
                    break;
            }
        }
    }

    @Override
    public List<GatewayClientInfo> get(@Nonnull GatewayType type, @Nonnull String gatewayName) {
        // Looks up by gateway name only, without consulting the type argument; a name with no
        // loaded clients yields null.
        return clientSets.get(gatewayName);
    }

    @Override
    public void iterate(Consumer<GatewayClientInfo> consumer) {
        for(List<GatewayClientInfo> clients: clientSets.values())
            for(GatewayClientInfo client: clients)
                consumer.accept(client);
    }

    /**
     * Null or empty input returns null, meaning no name filter. Names are split on commas with any
     * surrounding whitespace, so "GW1 , GW2" gives GW1 and GW2. An empty name, or a character that
     * is not a Java identifier part, is rejected.
     */
    private static String[] processGatewayNames(String gatewayNames) {
        if(CharSequenceUtil.isEmptyOrNull(gatewayNames)) {
            return null;
        }

        String[] names = gatewayNames.split("\\s*,\\s*");

        for(String name: names) {
            if(CharSequenceUtil.isEmptyOrNull(name)) {
                throw new IllegalArgumentException("Gateway name in client database settings cannot be empty");
            }
            for(int i = 0; i < name.length(); i++) {
                if(!Character.isJavaIdentifierPart(name.charAt(i))) {
                    throw new IllegalArgumentException("Gateway name \n" + name + "\n in client database settings contains " +
                            "invalid character at position " + i);
                }
            }
        }

        return names;
    }
}
