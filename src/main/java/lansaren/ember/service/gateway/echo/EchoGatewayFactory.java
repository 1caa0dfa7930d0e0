package lansaren.ember.service.gateway.echo;

import lansaren.ember.service.ServiceFactory;
import lansaren.ember.service.gateway.trade.TradeGatewayContext;

/**
 * Creates EchoGateway services from a TradeGatewayContext and adds no members of its own.
 */
public interface EchoGatewayFactory extends ServiceFactory<EchoGateway, TradeGatewayContext> {
}
