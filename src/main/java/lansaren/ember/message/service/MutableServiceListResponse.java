/*
 * Mutable holder for the reply to a service list request: the correlation id, a timestamp, source
 * and destination ids, and the list of services as ServiceInfo entries. All four longs start at
 * Long.MIN_VALUE until set, and the list stays null until setServices is called.
 */
package lansaren.ember.message.service;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.util.collections.generated.ObjectList;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;

public class MutableServiceListResponse implements ServiceListResponse {

    private long correlationId = Long.MIN_VALUE;
    private @Timestamp long timestamp = Long.MIN_VALUE;
    private @Alphanumeric long sourceId = Long.MIN_VALUE;
    private @Alphanumeric long destinationId = Long.MIN_VALUE;
    /**
     * Held by reference as given, and null until set.
     */
    private ObjectList<ServiceInfo> services;

    public long getCorrelationId() { return correlationId; }
    public void setCorrelationId(long correlationId) { this.correlationId = correlationId; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public long getSourceId() { return sourceId; }
    public void setSourceId(long sourceId) { this.sourceId = sourceId; }

    public long getDestinationId() { return destinationId; }
    public void setDestinationId(long destinationId) { this.destinationId = destinationId; }

    public ObjectList<ServiceInfo> getServices() { return services; }
    public void setServices(ObjectList<ServiceInfo> services) { this.services = services; }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("ServiceListResponse{");
        // Each field is printed according to its annotation: correlationId through plain append,
        // the timestamp through appendTimestamp and the two ids through appendAlphanumeric.
        append(builder, "correlationId", correlationId);
        appendTimestamp(builder, "timestamp", timestamp);
        appendAlphanumeric(builder, "sourceId", sourceId);
        appendAlphanumeric(builder, "destinationId", destinationId);
        append(builder, "services", services);
        return builder.append('}').toString();
    }
}
