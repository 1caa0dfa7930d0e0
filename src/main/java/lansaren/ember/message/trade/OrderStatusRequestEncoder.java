/*
 * Encodes the order status request as message type 1004. It extends the trade API encoder
 * directly, so the payload is the base trade API layout followed by three text fields and the
 * side.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderStatusRequestEncoder extends TradeApiMessageEncoder<OrderStatusRequest>
        implements MonoEncoder<OrderStatusRequest> {

    public static final OrderStatusRequestEncoder INSTANCE = new OrderStatusRequestEncoder();

    @Override
    public int getMessageType() {
        return 1004;
    }

    @Override
    public int size(OrderStatusRequest message) {
        // The 1 is the single byte taken by the side enum, which is written last. The three text
        // fields vary in size, and each is counted with textSize.
        return super.size(message) + 1 + textSize(message.getOrderId()) + textSize(message.getExternalOrderId())
                + textSize(message.getSymbol());
    }

    @Override
    protected int write(OrderStatusRequest message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getOrderId());
        offset = putText(buffer, offset, message.getExternalOrderId());
        offset = putText(buffer, offset, message.getSymbol());
        return putEnum(buffer, offset, message.getSide());
    }
}
