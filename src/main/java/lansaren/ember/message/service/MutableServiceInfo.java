/*
 * Mutable holder describing one service: an id, its service type and two flags, dma and system.
 * toString prints the id through appendAlphanumeric and labels the dma flag as DMA, matching the
 * isDMA and setDMA accessors.
 */
package lansaren.ember.message.service;

import lansaren.anvil.util.annotation.Alphanumeric;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;

public class MutableServiceInfo implements ServiceInfo {

    /**
     * Starts at Long.MIN_VALUE until set; the flags start false and the type starts null.
     */
    private @Alphanumeric long id = Long.MIN_VALUE;
    private ServiceType serviceType;
    private boolean dma;
    private boolean system;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public ServiceType getServiceType() { return serviceType; }
    public void setServiceType(ServiceType serviceType) { this.serviceType = serviceType; }

    public boolean isDMA() { return dma; }
    public void setDMA(boolean dma) { this.dma = dma; }

    public boolean isSystem() { return system; }
    public void setSystem(boolean system) { this.system = system; }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("ServiceInfo{");
        appendAlphanumeric(builder, "id", id);
        append(builder, "serviceType", serviceType);
        append(builder, "DMA", dma);
        append(builder, "system", system);
        return builder.append('}').toString();
    }
}
