package lansaren.ember.message.service;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface ServiceInfo {
    @Alphanumeric long getId();
    boolean hasId();
    ServiceType getServiceType();
    boolean hasServiceType();
    boolean isDMA();
    boolean isSystem();
}
