/*
 * Encodes the replace request as message type 1003, building on the order-entry request encoder
 * rather than the order-event one. The payload is the base entry-request layout followed by the
 * original order id. size adds that text's size to the base size.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderReplaceRequestEncoder extends OrderEntryRequestEncoder<OrderReplaceRequest>
        implements MonoEncoder<OrderReplaceRequest> {

    public static final OrderReplaceRequestEncoder INSTANCE = new OrderReplaceRequestEncoder();

    @Override
    public int getMessageType() {
        return 1003;
    }

    @Override
    public int size(OrderReplaceRequest message) {
        return super.size(message) + textSize(message.getOriginalOrderId());
    }

    @Override
    protected int write(OrderReplaceRequest message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        return putText(buffer, offset, message.getOriginalOrderId());
    }
}
