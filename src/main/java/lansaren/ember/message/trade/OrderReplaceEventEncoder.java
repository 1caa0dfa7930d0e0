/*
 * Encodes the replace order event as message type 1018, using the same layout as the
 * pending-replace event under a different type number. write appends the original order id after
 * the base fields, and size counts that text on top of the base size.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderReplaceEventEncoder extends OrderEventEncoder<OrderReplaceEvent>
        implements MonoEncoder<OrderReplaceEvent> {

    public static final OrderReplaceEventEncoder INSTANCE = new OrderReplaceEventEncoder();

    @Override
    public int getMessageType() {
        return 1018;
    }

    @Override
    public int size(OrderReplaceEvent message) {
        return super.size(message) + textSize(message.getOriginalOrderId());
    }

    @Override
    protected int write(OrderReplaceEvent message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        return putText(buffer, offset, message.getOriginalOrderId());
    }
}
