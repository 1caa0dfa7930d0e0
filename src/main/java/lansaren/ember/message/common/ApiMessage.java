package lansaren.ember.message.common;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.smd.InstrumentType;

/** A message routed between services: from a source service to a destination service. */
public interface ApiMessage {
    /**
     * Ids are alphanumeric-packed longs, and Long.MIN_VALUE marks one as absent when MessageUtil
     * prints it.
     */
    @Alphanumeric long getSourceId();
    @Alphanumeric long getDestinationId();
    InstrumentType getInstrumentType();
    boolean hasInstrumentType();
}
