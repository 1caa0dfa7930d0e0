/*
 * Read-only view of one service entry: an id, a service type and two flags.
 */
package lansaren.ember.message.service;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface ServiceInfo {
    @Alphanumeric long getId();
    ServiceType getServiceType();
    boolean isDMA();
    boolean isSystem();
}
