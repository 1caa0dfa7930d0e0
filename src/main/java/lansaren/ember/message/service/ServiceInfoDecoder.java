/*
 * Decodes one service entry into a MutableServiceInfo. It reads the id, type, DMA flag and system
 * flag in the order ServiceInfoEncoder writes them.
 */
package lansaren.ember.message.service;

import lansaren.ember.message.common.MessageDecoder;

public class ServiceInfoDecoder extends MessageDecoder<MutableServiceInfo> {

    /**
     * The values() array is taken once here, so getEnum does not need a fresh copy for each
     * message.
     */
    private static final ServiceType[] SERVICE_TYPE_VALUES = ServiceType.values();

    public ServiceInfoDecoder() {
        super(new MutableServiceInfo());
    }

    @Override
    protected void read(MutableServiceInfo message) {
        message.setId(getLong());
        message.setServiceType(getEnum(SERVICE_TYPE_VALUES));
        message.setDMA(getBoolean());
        message.setSystem(getBoolean());
    }
}
