/*
 * Builds a GatewayClientDatabase whose client lists are generated on each request rather than
 * stored. get picks the base port and SenderCompId prefix by gateway type, and iterate walks a
 * market-data set and then a trade set. Every set holds clientCount clients with consecutive ids,
 * ports and comp ids. When reusable is true, each generated set advances gatewayIndex, so later
 * sets continue numbering after earlier ones. That counter is shared by both gateway types and by
 * get and iterate, so the order of calls decides which numbers each set receives.
 */
package lansaren.ember.service.gateway.clientdb.test;

import lansaren.anvil.util.Factory;
import lansaren.anvil.util.annotation.Optional;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientDatabase;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;
import lansaren.ember.service.gateway.clientdb.api.GatewayType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

public class TestGatewayClientDatabaseFactory implements Factory<GatewayClientDatabase> {

    /**
     * Size of every generated set, and also the stride between successive sets when reusable is
     * on.
     */
    @Optional
    private int     clientCount = 5;

    @Optional
    private String tradeCompIdPrefix = "TCLIENT";
    @Optional
    private int    tradeBasePort = 7001;

    @Optional
    private String marketDataCompIdPrefix = "DCLIENT";
    @Optional
    private int    marketDataBasePort = 9001;

    @Optional
    private boolean reusable = false;

    /**
     * Multiplier for the starting offset of the next set; it changes only when reusable is true
     * and is never reset.
     */
    @Optional
    private int gatewayIndex = 0;

    public void setClientCount(int clientCount) {
        this.clientCount = clientCount;
    }

    public void setTradeCompIdPrefix(String tradeCompIdPrefix) {
        this.tradeCompIdPrefix = tradeCompIdPrefix;
    }

    public void setTradeBasePort(int tradeBasePort) {
        this.tradeBasePort = tradeBasePort;
    }

    public void setMarketDataCompIdPrefix(String marketDataCompIdPrefix) {
        this.marketDataCompIdPrefix = marketDataCompIdPrefix;
    }

    public void setMarketDataBasePort(int marketDataBasePort) {
        this.marketDataBasePort = marketDataBasePort;
    }

    public void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    /**
     * Starts at gatewayIndex * clientCount. Example: clientCount 5 and reusable: the first call
     * gives ids 1..5 on ports base..base+4, and the second call, of either type, gives ids 6..10
     * on ports base+5..base+9.
     */
    private List<GatewayClientInfo> createClientSet(String gatewayName, GatewayType gatewayType, int basePort, String compIdPrefix) {
        List<GatewayClientInfo> result = createClientSet(gatewayName, gatewayType, basePort, compIdPrefix, gatewayIndex * clientCount, clientCount);
        // Without reusable, every call returns the same numbering starting at id 1.
        if (reusable)
            gatewayIndex++;

        return result;
    }

    public static List<GatewayClientInfo> createClientSet(String gatewayName, GatewayType gatewayType, int basePort, String compIdPrefix, int clientCount) {
        return createClientSet(gatewayName, gatewayType, basePort, compIdPrefix, 0, clientCount);
    }

    /**
     * Example: basePort 7001, prefix TCLIENT, startIndex 0: the first client gets id 1, port 7001
     * and SenderCompId TCLIENT1. A count of zero gives an empty list, and a negative count makes
     * the ArrayList constructor throw.
     */
    public static List<GatewayClientInfo> createClientSet(String gatewayName, GatewayType gatewayType, int basePort, String compIdPrefix, int startIndex, int clientCount) {
        List<GatewayClientInfo> clients = new ArrayList<>(clientCount);
        for (int i = 0; i < clientCount; ++i) {
            GatewayClientInfo client = new GatewayClientInfo();
            // Ids are 1-based and port offsets 0-based, so each client's port is basePort + id -
            // 1.
            int clientId = i + 1 + startIndex;
            client.setId(clientId);
            client.setPort(basePort + i + startIndex);

            client.setSenderCompId(compIdPrefix + clientId);
            client.setGatewayName(gatewayName);
            client.setGatewayType(gatewayType);
            // Each client gets exactly one customer id, built from its numeric id.
            client.getCustomerIds().add("FIX Customer " + clientId);

            clients.add(client);
        }
        return clients;
    }

    @Override
    public GatewayClientDatabase create() {
        return new GatewayClientDatabase() {
            @Nonnull
            @Override
            public List<GatewayClientInfo> get(@Nonnull GatewayType type, @Nonnull String gatewayName) {
                // Only the two FIX types are handled; any other value falls out of the switch to
                // the exception below, which carries the type name.
                switch (type) {
                    case FIX_ORDER_ENTRY:
                        return createClientSet(gatewayName, type, tradeBasePort, tradeCompIdPrefix);
                    case FIX_MARKET_DATA:
                        return createClientSet(gatewayName, type, marketDataBasePort, marketDataCompIdPrefix);
                }

                throw new IllegalArgumentException(type.name());
            }

            @Override
            public void iterate(Consumer<GatewayClientInfo> consumer) {
                // Sets are regenerated on every iterate call; with reusable on, market data takes
                // the lower index and trade the next one.
                for (GatewayClientInfo each : createClientSet("MARKETDATA", GatewayType.FIX_MARKET_DATA, marketDataBasePort, marketDataCompIdPrefix))
                    consumer.accept(each);

                for (GatewayClientInfo each : createClientSet("TRADE", GatewayType.FIX_ORDER_ENTRY, tradeBasePort, tradeCompIdPrefix))
                    consumer.accept(each);
            }
        };
    }
}
