/*
 * Encodes a service list request as message type 1067, whose body is three longs with no variable
 * part.
 */
package lansaren.ember.message.service;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class ServiceListRequestEncoder extends MessageEncoder<ServiceListRequest>
        implements MonoEncoder<ServiceListRequest> {

    public static final ServiceListRequestEncoder INSTANCE = new ServiceListRequestEncoder();

    @Override
    public int getMessageType() {
        return 1067;
    }

    @Override
    public int size(ServiceListRequest message) {
        // Three 8-byte longs: 3 × 8 = 24.
        return 24;
    }

    @Override
    protected int write(ServiceListRequest message, MutableBuffer buffer, int offset) {
        // The correlation id goes first, and ServiceListRequestDecoder reads the fields back in
        // this same order.
        offset = putLong(buffer, offset, message.getCorrelationId());
        offset = putLong(buffer, offset, message.getSourceId());
        return putLong(buffer, offset, message.getDestinationId());
    }
}
