package lansaren.ember.service.connector;

import lansaren.anvil.service.ReliableService;
import lansaren.anvil.service.ShutdownRequestHandler;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.OrderEventHandler;
import lansaren.ember.service.OrderRequestHandler;

/**
 * A venue the engine routes orders to. It also receives instruments and, as the venue's side of
 * an order's history, the events that other services report for its orders.
 */
public interface TradeConnector extends ReliableService, OrderRequestHandler, OrderEventHandler, InstrumentUpdateHandler, ShutdownRequestHandler {
}
