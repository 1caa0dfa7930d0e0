/*
 * Contract for finding FIX gateway clients by gateway type and name, and for visiting every known
 * client.
 */
package lansaren.ember.service.gateway.clientdb.api;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

public interface GatewayClientDatabase {
    List<GatewayClientInfo> get(@Nonnull GatewayType type, @Nonnull String gatewayName);

    void iterate(Consumer<GatewayClientInfo> consumer);
}
