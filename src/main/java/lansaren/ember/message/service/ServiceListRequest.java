package lansaren.ember.message.service;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface ServiceListRequest {
    long getCorrelationId();
    boolean hasCorrelationId();
    @Alphanumeric long getSourceId();
    boolean hasSourceId();
    @Alphanumeric long getDestinationId();
    boolean hasDestinationId();
}
