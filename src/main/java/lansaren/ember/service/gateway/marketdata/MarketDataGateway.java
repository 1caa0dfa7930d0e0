/*
 * Combines instrument update callbacks with the ReliableService lifecycle into one gateway
 * contract.
 */
package lansaren.ember.service.gateway.marketdata;

import lansaren.anvil.service.ReliableService;
import lansaren.ember.service.InstrumentUpdateHandler;

public interface MarketDataGateway extends InstrumentUpdateHandler, ReliableService {
}
