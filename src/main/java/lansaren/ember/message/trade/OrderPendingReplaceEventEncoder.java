/*
 * Encodes the pending-replace order event as message type 1017, writing the inherited order-event
 * fields and then the original order id as text. size and write must stay in step: each adds the
 * same one text field to what the base class accounts for.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderPendingReplaceEventEncoder extends OrderEventEncoder<OrderPendingReplaceEvent>
        implements MonoEncoder<OrderPendingReplaceEvent> {

    public static final OrderPendingReplaceEventEncoder INSTANCE = new OrderPendingReplaceEventEncoder();

    @Override
    public int getMessageType() {
        return 1017;
    }

    @Override
    public int size(OrderPendingReplaceEvent message) {
        return super.size(message) + textSize(message.getOriginalOrderId());
    }

    @Override
    protected int write(OrderPendingReplaceEvent message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        return putText(buffer, offset, message.getOriginalOrderId());
    }
}
