/*
 * Decodes a service list response: four longs, then a list whose elements are decoded by
 * ServiceInfoDecoder instances.
 */
package lansaren.ember.message.service;

import lansaren.anvil.util.CachedFactory;
import lansaren.ember.message.common.MessageDecoder;
import lansaren.util.collections.generated.ObjectArrayList;

public class ServiceListResponseDecoder extends MessageDecoder<MutableServiceListResponse> {

    /**
     * This is a field passed to getList on every read, so the list lives as long as the decoder
     * rather than one call.
     */
    private final ObjectArrayList<ServiceInfo> services = new ObjectArrayList<>();
    /**
     * Supplies the ServiceInfoDecoder instances, built through the constructor reference, that
     * getList uses for the list elements.
     */
    private final CachedFactory<ServiceInfoDecoder> serviceDecoders = new CachedFactory<>(8, ServiceInfoDecoder::new);

    public ServiceListResponseDecoder() {
        super(new MutableServiceListResponse());
    }

    @Override
    protected void read(MutableServiceListResponse message) {
        message.setCorrelationId(getLong());
        message.setTimestamp(getLong());
        message.setSourceId(getLong());
        message.setDestinationId(getLong());
        message.setServices(getList(services, serviceDecoders));
    }
}
