package lansaren.ember.message.service;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.util.collections.generated.ObjectList;

public interface ServiceListResponse {
    long getCorrelationId();
    boolean hasCorrelationId();
    @Timestamp long getTimestamp();
    boolean hasTimestamp();
    @Alphanumeric long getSourceId();
    boolean hasSourceId();
    @Alphanumeric long getDestinationId();
    boolean hasDestinationId();
    ObjectList<ServiceInfo> getServices();
    boolean hasServices();
}
