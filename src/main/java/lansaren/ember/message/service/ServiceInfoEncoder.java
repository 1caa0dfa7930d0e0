/*
 * Encodes a service entry as a fixed-width record with no message type of its own;
 * ServiceListResponseEncoder uses it for each element of the services list.
 */
package lansaren.ember.message.service;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.ember.message.common.MessageEncoder;

public final class ServiceInfoEncoder extends MessageEncoder<ServiceInfo> {

    public static final ServiceInfoEncoder INSTANCE = new ServiceInfoEncoder();

    @Override
    public int size(ServiceInfo message) {
        // Always 11 bytes: 8 for the id plus one each for the type and the two flags.
        return 11;
    }

    @Override
    protected int write(ServiceInfo message, MutableBuffer buffer, int offset) {
        offset = putLong(buffer, offset, message.getId());
        offset = putEnum(buffer, offset, message.getServiceType());
        offset = putBoolean(buffer, offset, message.isDMA());
        return putBoolean(buffer, offset, message.isSystem());
    }
}
