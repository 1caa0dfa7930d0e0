package lansaren.ember.bus.client.api;

import lansaren.ember.service.OrderEventHandler;

/**
 * The events of the engine as a bus client receives them.
 */
public interface Subscription {

    /**
     * Hands up to limit received events to the subscriber, on the calling thread; returns how many were handed.
     */
    int poll(OrderEventHandler subscriber, int limit);
}
