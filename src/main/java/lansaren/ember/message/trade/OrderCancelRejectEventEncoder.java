/*
 * Encodes a cancel reject as the common order-event layout, then two text fields and two int
 * reject codes. size must stay equal to what write produces.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderCancelRejectEventEncoder extends OrderEventEncoder<OrderCancelRejectEvent>
        implements MonoEncoder<OrderCancelRejectEvent> {

    public static final OrderCancelRejectEventEncoder INSTANCE = new OrderCancelRejectEventEncoder();

    @Override
    public int getMessageType() {
        return 1016;
    }

    @Override
    public int size(OrderCancelRejectEvent message) {
        // The 8 covers the two int codes at 4 bytes each, one for each putInt in write. For
        // example, a base of B bytes gives B + 8 plus the two text sizes.
        return super.size(message) + 8 + textSize(message.getReason()) + textSize(message.getRequestId());
    }

    @Override
    protected int write(OrderCancelRejectEvent message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getReason());
        offset = putText(buffer, offset, message.getRequestId());
        // The ints go after both texts, which is where OrderCancelRejectEventDecoder reads them.
        offset = putInt(buffer, offset, message.getVendorRejectCode());
        return putInt(buffer, offset, message.getLansarenRejectCode());
    }
}
