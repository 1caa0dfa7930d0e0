/*
 * Builds a MarketDataGateway service from a MarketDataGatewayContext.
 */
package lansaren.ember.service.gateway.marketdata;

import lansaren.ember.service.ServiceFactory;

public interface MarketDataGatewayFactory extends ServiceFactory<MarketDataGateway, MarketDataGatewayContext> {
}
