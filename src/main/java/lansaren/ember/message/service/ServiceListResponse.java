/*
 * Reply to a service list request: the correlation id, a timestamp, source and destination ids and
 * the list of service entries.
 */
package lansaren.ember.message.service;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.util.collections.generated.ObjectList;

public interface ServiceListResponse {
    long getCorrelationId();
    @Timestamp long getTimestamp();
    @Alphanumeric long getSourceId();
    @Alphanumeric long getDestinationId();
    ObjectList<ServiceInfo> getServices();
}
