/*
 * Encodes a cancel event as the common order-event layout followed by two text fields. A single
 * shared INSTANCE does the work, and size reports the bytes that write will then fill.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderCancelEventEncoder extends OrderEventEncoder<OrderCancelEvent>
        implements MonoEncoder<OrderCancelEvent> {

    public static final OrderCancelEventEncoder INSTANCE = new OrderCancelEventEncoder();

    @Override
    public int getMessageType() {
        return 1015;
    }

    @Override
    public int size(OrderCancelEvent message) {
        // No fixed bytes are added here, because both extra fields are text whose length comes
        // from textSize. That keeps the total in step with the two putText calls in write.
        return super.size(message) + textSize(message.getReason()) + textSize(message.getRequestId());
    }

    @Override
    protected int write(OrderCancelEvent message, MutableBuffer buffer, int offset) {
        // Each put returns the next free offset, so the base layout must be written first and the
        // texts chained after it.
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getReason());
        return putText(buffer, offset, message.getRequestId());
    }
}
