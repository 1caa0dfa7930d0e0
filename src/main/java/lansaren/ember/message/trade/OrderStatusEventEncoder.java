/*
 * Encodes the order status event as message type 1026, appending the original order id and two
 * booleans to the base order-event fields.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderStatusEventEncoder extends OrderEventEncoder<OrderStatusEvent>
        implements MonoEncoder<OrderStatusEvent> {

    public static final OrderStatusEventEncoder INSTANCE = new OrderStatusEventEncoder();

    @Override
    public int getMessageType() {
        return 1026;
    }

    @Override
    public int size(OrderStatusEvent message) {
        // The 2 is one byte for each of the two putBoolean calls at the end. The text is counted
        // separately by textSize.
        return super.size(message) + 2 + textSize(message.getOriginalOrderId());
    }

    @Override
    protected int write(OrderStatusEvent message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getOriginalOrderId());
        offset = putBoolean(buffer, offset, message.isLastReport());
        return putBoolean(buffer, offset, message.isOrderUnknown());
    }
}
