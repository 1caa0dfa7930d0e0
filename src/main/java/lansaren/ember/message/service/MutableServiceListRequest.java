/*
 * Mutable holder for a request to list services, carrying a correlation id plus source and
 * destination ids.
 */
package lansaren.ember.message.service;

import lansaren.anvil.util.annotation.Alphanumeric;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;

public class MutableServiceListRequest implements ServiceListRequest {

    private long correlationId = Long.MIN_VALUE;
    private @Alphanumeric long sourceId = Long.MIN_VALUE;
    private @Alphanumeric long destinationId = Long.MIN_VALUE;

    public long getCorrelationId() { return correlationId; }
    public void setCorrelationId(long correlationId) { this.correlationId = correlationId; }

    public long getSourceId() { return sourceId; }
    public void setSourceId(long sourceId) { this.sourceId = sourceId; }

    public long getDestinationId() { return destinationId; }
    public void setDestinationId(long destinationId) { this.destinationId = destinationId; }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("ServiceListRequest{");
        append(builder, "correlationId", correlationId);
        appendAlphanumeric(builder, "sourceId", sourceId);
        appendAlphanumeric(builder, "destinationId", destinationId);
        return builder.append('}').toString();
    }
}
