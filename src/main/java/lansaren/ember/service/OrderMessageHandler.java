package lansaren.ember.service;

/**
 * Receives both order requests and order events.
 */
public interface OrderMessageHandler extends OrderRequestHandler, OrderEventHandler {
}
