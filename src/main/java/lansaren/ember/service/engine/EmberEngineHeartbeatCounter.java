/*
 * Holds the heartbeat counter's names; the full name prefixes "Ember." to the short one.
 */
package lansaren.ember.service.engine;

public class EmberEngineHeartbeatCounter {

    public static final String COUNTER_SHORT_NAME = "Heartbeat";
    public static final String COUNTER_FULL_NAME = "Ember." + COUNTER_SHORT_NAME;

}
