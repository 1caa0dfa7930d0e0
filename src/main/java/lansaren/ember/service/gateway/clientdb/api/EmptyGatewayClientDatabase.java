/*
 * Client database with no clients: every lookup fails with IllegalArgumentException naming the
 * requested gateway.
 */
package lansaren.ember.service.gateway.clientdb.api;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

public class EmptyGatewayClientDatabase implements GatewayClientDatabase {

    @Nonnull
    @Override
    public List<GatewayClientInfo> get(@Nonnull GatewayType type, @Nonnull String gatewayName) {
        throw new IllegalArgumentException("Client database for gateway " + gatewayName + " is not defined");
    }

    /**
     * Iteration visits nothing, so callers walking all clients see an empty database rather than
     * an error.
     */
    @Override
    public void iterate(Consumer<GatewayClientInfo> consumer) {
    }
}
