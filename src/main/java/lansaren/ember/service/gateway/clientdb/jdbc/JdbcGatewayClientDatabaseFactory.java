/*
 * Configurable factory whose setters fill in JDBC connection settings and an optional gateway
 * filter, from which create builds a JDBC client database. Each create call opens a new connection
 * and loads all matching clients eagerly, so configuration must be complete first.
 */
package lansaren.ember.service.gateway.clientdb.jdbc;

import lansaren.anvil.util.Factory;
import lansaren.anvil.util.annotation.Hashed;
import lansaren.anvil.util.annotation.Optional;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientDatabase;

public class JdbcGatewayClientDatabaseFactory implements Factory<GatewayClientDatabase> {
    /**
     * The driver and URI default to a local MariaDB setup; the username has no default.
     */
    private String
        driverClassName = "org.mariadb.jdbc.Driver",
        connectionUri = "jdbc:mariadb://127.0.0.1:3306/DB",
        username;

    @Hashed
    private String password;

    /**
     * Optional. If not specified, there will be no filtering by gateway name at all.
     */
    @Optional
    private String gatewayNames;

    /**
     * Integer.MIN_VALUE means not configured and is accepted as schema version 1.
     */
    @Optional
    private int databaseSchemaVersion = Integer.MIN_VALUE;

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public void setConnectionUri(String connectionUri) {
        this.connectionUri = connectionUri;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Comma-separated gateway names; a null or empty value disables filtering.
     */
    public void setGatewayNames(String gatewayNames) {
        this.gatewayNames = gatewayNames;
    }

    public void setDatabaseSchemaVersion(int databaseSchemaVersion) {
        this.databaseSchemaVersion = databaseSchemaVersion;
    }

    @Override
    public GatewayClientDatabase create() {
        return new JdbcGatewayClientDatabase(driverClassName, connectionUri, username, password, gatewayNames,
            databaseSchemaVersion);
    }
}
