package lansaren.ember.service;

import lansaren.anvil.service.ReliableService;
import lansaren.anvil.util.codec.AlphanumericCodec;

/**
 * The engine as a service: its handlers plus an id, a name and a life cycle.
 */
public interface EmberService extends Ember, ReliableService {

    /**
     * The engine's id: the name "EMBER" packed into a long by the codec.
     */
    long EMBER_ID = AlphanumericCodec.encode("EMBER");
}
