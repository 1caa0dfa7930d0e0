/*
 * Request for the service list, carrying a correlation id and source and destination ids.
 */
package lansaren.ember.message.service;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface ServiceListRequest {
    long getCorrelationId();
    @Alphanumeric long getSourceId();
    @Alphanumeric long getDestinationId();
}
