/*
 * Encodes the order reject event as message type 1013. The payload is the base order-event layout
 * plus the reason as text. size adds the textSize of the reason to the base size, so the length it
 * reports covers what write then puts.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderRejectEventEncoder extends OrderEventEncoder<OrderRejectEvent>
        implements MonoEncoder<OrderRejectEvent> {

    public static final OrderRejectEventEncoder INSTANCE = new OrderRejectEventEncoder();

    @Override
    public int getMessageType() {
        return 1013;
    }

    @Override
    public int size(OrderRejectEvent message) {
        return super.size(message) + textSize(message.getReason());
    }

    @Override
    protected int write(OrderRejectEvent message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        return putText(buffer, offset, message.getReason());
    }
}
