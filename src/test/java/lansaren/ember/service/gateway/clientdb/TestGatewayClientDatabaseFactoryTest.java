/*
 * Checks the test client database factory with two clients per block and reusable set. Successive
 * lookups take consecutive client numbers shared across gateway types, and each client's port is a
 * per-type base plus its number (7000 for order entry, 9000 for market data).
 */
package lansaren.ember.service.gateway.clientdb;

import lansaren.ember.service.gateway.clientdb.api.GatewayClientDatabase;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;
import lansaren.ember.service.gateway.clientdb.api.GatewayType;
import lansaren.ember.service.gateway.clientdb.test.TestGatewayClientDatabaseFactory;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TestGatewayClientDatabaseFactoryTest {

    @Test
    void givesEachGatewayTypeItsClientsAndMovesToTheNextBlockWhenReusable() {
        TestGatewayClientDatabaseFactory factory = new TestGatewayClientDatabaseFactory();
        factory.setClientCount(2);
        // With reuse on, each later call takes a fresh block instead of repeating the clients
        // already given out.
        factory.setReusable(true);
        GatewayClientDatabase db = factory.create();

        List<GatewayClientInfo> trade = db.get(GatewayType.FIX_ORDER_ENTRY, "TRADE1");
        assertEquals(2, trade.size());
        assertEquals("TCLIENT1", trade.get(0).getSenderCompId());
        assertEquals(7001, trade.get(0).getPort());
        assertEquals(List.of("FIX Customer 2"), trade.get(1).getCustomerIds());
        assertEquals("TRADE1", trade.get(1).getGatewayName());

        List<GatewayClientInfo> marketData = db.get(GatewayType.FIX_MARKET_DATA, "MD1");
        // The trade block used numbers 1 and 2, so market data starts at 3, on port 9000 + 3.
        assertEquals("DCLIENT3", marketData.get(0).getSenderCompId());
        assertEquals(9003, marketData.get(0).getPort());
        assertEquals(GatewayType.FIX_MARKET_DATA, marketData.get(1).getGatewayType());

        List<String> all = new ArrayList<>();
        // Iteration takes the next two blocks, numbers 5 to 8, market data first and then order
        // entry.
        db.iterate(client -> all.add(client.getSenderCompId() + "@" + client.getPort()));
        assertEquals(List.of("DCLIENT5@9005", "DCLIENT6@9006", "TCLIENT7@7007", "TCLIENT8@7008"), all);
    }
}
