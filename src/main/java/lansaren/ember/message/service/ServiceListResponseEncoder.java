/*
 * Encodes a service list response as message type 1068: four fixed longs followed by the services
 * list, with each element written by ServiceInfoEncoder.
 */
package lansaren.ember.message.service;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class ServiceListResponseEncoder extends MessageEncoder<ServiceListResponse>
        implements MonoEncoder<ServiceListResponse> {

    public static final ServiceListResponseEncoder INSTANCE = new ServiceListResponseEncoder();

    @Override
    public int getMessageType() {
        return 1068;
    }

    @Override
    public int size(ServiceListResponse message) {
        // Four 8-byte longs give 32, and listSize adds the list part, which grows with the number
        // of 11-byte entries.
        return 32 + listSize(message.getServices(), ServiceInfoEncoder.INSTANCE);
    }

    @Override
    protected int write(ServiceListResponse message, MutableBuffer buffer, int offset) {
        offset = putLong(buffer, offset, message.getCorrelationId());
        offset = putLong(buffer, offset, message.getTimestamp());
        offset = putLong(buffer, offset, message.getSourceId());
        offset = putLong(buffer, offset, message.getDestinationId());
        // The list is written last, so every fixed field sits at a known offset ahead of it.
        return putList(buffer, offset, message.getServices(), ServiceInfoEncoder.INSTANCE);
    }
}
