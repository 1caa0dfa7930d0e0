/*
 * Shared subscriber that adds nothing to NoOpSubscriber; the private constructor keeps INSTANCE
 * the only object.
 */
package lansaren.ember.service;

import lansaren.ember.bus.client.api.NoOpSubscriber;

/**
 * Event handler that ignores every event.
 */
public final class NullOrderEventHandler extends NoOpSubscriber {

    public static final NullOrderEventHandler INSTANCE = new NullOrderEventHandler();

    private NullOrderEventHandler() {
    }
}
