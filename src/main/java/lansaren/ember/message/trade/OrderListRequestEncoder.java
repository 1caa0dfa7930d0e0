/*
 * Encodes a list request as the base trade-message fields followed by a list of orders. Each order
 * is encoded through the shared OrderNewRequestEncoder.INSTANCE, so the element layout is the full
 * new-request layout.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderListRequestEncoder extends TradeApiMessageEncoder<OrderListRequest>
        implements MonoEncoder<OrderListRequest> {

    public static final OrderListRequestEncoder INSTANCE = new OrderListRequestEncoder();

    @Override
    public int getMessageType() {
        return 1007;
    }

    @Override
    public int size(OrderListRequest message) {
        // The list size is computed with the same element encoder that putList uses, which keeps
        // size and write in agreement.
        return super.size(message) + listSize(message.getOrders(), OrderNewRequestEncoder.INSTANCE);
    }

    @Override
    protected int write(OrderListRequest message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        // Changing the element encoder here would also require changing the element decoder used
        // by OrderListRequestDecoder.
        return putList(buffer, offset, message.getOrders(), OrderNewRequestEncoder.INSTANCE);
    }
}
