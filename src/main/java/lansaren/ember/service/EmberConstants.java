package lansaren.ember.service;

import lansaren.anvil.util.codec.AlphanumericCodec;

/**
 * Ids of message sources that are not services registered on the engine.
 */
public final class EmberConstants {

    /** Source of the session status events that report the tick database connection. */
    public static final long TIMEBASE_SOURCE_ID = AlphanumericCodec.encode("TIMEBASE");

    /**
     * Holds constants only, so the class is never instantiated.
     */
    private EmberConstants() {
    }
}
