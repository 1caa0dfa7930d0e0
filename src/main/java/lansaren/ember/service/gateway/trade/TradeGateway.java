/*
 * Joins order, position and session event handling, shutdown request handling and the reliable
 * service contract into the single type a trade gateway implements.
 */
package lansaren.ember.service.gateway.trade;

import lansaren.anvil.service.ReliableService;
import lansaren.anvil.service.ShutdownRequestHandler;
import lansaren.ember.service.OrderEventHandler;
import lansaren.ember.service.PositionEventHandler;
import lansaren.ember.service.SessionEventHandler;

public interface TradeGateway extends OrderEventHandler, PositionEventHandler, SessionEventHandler, ShutdownRequestHandler, ReliableService {
}
