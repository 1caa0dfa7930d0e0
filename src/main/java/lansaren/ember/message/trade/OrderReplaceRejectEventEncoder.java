/*
 * Encodes the replace-reject event as message type 1019. It writes the base order-event fields,
 * the original order id, the reason, the vendor reject code and the other reject code, in that
 * order. The decoder reads the same sequence, so any reordering here must be matched there.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderReplaceRejectEventEncoder extends OrderEventEncoder<OrderReplaceRejectEvent>
        implements MonoEncoder<OrderReplaceRejectEvent> {

    public static final OrderReplaceRejectEventEncoder INSTANCE = new OrderReplaceRejectEventEncoder();

    @Override
    public int getMessageType() {
        return 1019;
    }

    @Override
    public int size(OrderReplaceRejectEvent message) {
        // The 8 is the two trailing ints at 4 bytes each. The two text fields vary in size, so
        // each is counted with textSize.
        return super.size(message) + 8 + textSize(message.getOriginalOrderId()) + textSize(message.getReason());
    }

    @Override
    protected int write(OrderReplaceRejectEvent message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getOriginalOrderId());
        offset = putText(buffer, offset, message.getReason());
        offset = putInt(buffer, offset, message.getVendorRejectCode());
        return putInt(buffer, offset, message.getLansarenRejectCode());
    }
}
