/*
 * Ties the generic ServiceFactory to TradeGateway and TradeGatewayContext.
 */
package lansaren.ember.service.gateway.trade;

import lansaren.ember.service.ServiceFactory;

public interface TradeGatewayFactory extends ServiceFactory<TradeGateway, TradeGatewayContext> {
}
