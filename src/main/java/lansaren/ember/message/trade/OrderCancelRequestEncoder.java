/*
 * Encodes a cancel request after the base trade-message fields as five text fields plus one int of
 * flags. size gives the byte count that write fills, and decoders read the fields back in the same
 * order.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderCancelRequestEncoder extends TradeApiMessageEncoder<OrderCancelRequest>
        implements MonoEncoder<OrderCancelRequest> {

    public static final OrderCancelRequestEncoder INSTANCE = new OrderCancelRequestEncoder();

    @Override
    public int getMessageType() {
        return 1002;
    }

    @Override
    public int size(OrderCancelRequest message) {
        // The 4 accounts for the single putInt, which writes the flags. The five text fields add
        // their own textSize, so adding or removing a fixed-width field means changing this
        // constant as well.
        return super.size(message) + 4 + textSize(message.getOrderId()) + textSize(message.getTraderId())
                + textSize(message.getRequestId()) + textSize(message.getExternalOrderId())
                + textSize(message.getReason());
    }

    @Override
    protected int write(OrderCancelRequest message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getOrderId());
        offset = putText(buffer, offset, message.getTraderId());
        // Flags go third, after the order id and trader id texts, matching the getInt in
        // OrderCancelRequestDecoder.
        offset = putInt(buffer, offset, message.getFlags());
        offset = putText(buffer, offset, message.getRequestId());
        offset = putText(buffer, offset, message.getExternalOrderId());
        return putText(buffer, offset, message.getReason());
    }
}
