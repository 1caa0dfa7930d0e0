package lansaren.ember.service.algorithm;

import lansaren.anvil.service.ReliableService;
import lansaren.anvil.service.ShutdownRequestHandler;
import lansaren.ember.service.BinaryMessageHandler;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.KillSwitchHandler;
import lansaren.ember.service.MarketMessageHandler;
import lansaren.ember.service.OrderRequestHandler;
import lansaren.ember.service.OrderEventHandler;
import lansaren.ember.service.SessionEventHandler;

/**
 * A trading strategy hosted by the engine: a destination of orders that also takes market data,
 * instruments, session status and the events of its own orders.
 */
public interface Algorithm extends ReliableService, OrderRequestHandler, OrderEventHandler, InstrumentUpdateHandler,
        SessionEventHandler, MarketMessageHandler, BinaryMessageHandler, KillSwitchHandler, ShutdownRequestHandler {
}
