/*
 * Encodes a pending-cancel event as the common order-event layout plus two text fields. size and
 * write use the same two fields in the same order.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderPendingCancelEventEncoder extends OrderEventEncoder<OrderPendingCancelEvent>
        implements MonoEncoder<OrderPendingCancelEvent> {

    public static final OrderPendingCancelEventEncoder INSTANCE = new OrderPendingCancelEventEncoder();

    @Override
    public int getMessageType() {
        return 1014;
    }

    @Override
    public int size(OrderPendingCancelEvent message) {
        // Both added fields are text, so no fixed byte count is added beyond the base size.
        return super.size(message) + textSize(message.getReason()) + textSize(message.getRequestId());
    }

    @Override
    protected int write(OrderPendingCancelEvent message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getReason());
        return putText(buffer, offset, message.getRequestId());
    }
}
