/*
 * Encodes a mass cancel request as the base fields, two text fields and a single enum. size must
 * match the bytes write produces.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderMassCancelRequestEncoder extends TradeApiMessageEncoder<OrderMassCancelRequest>
        implements MonoEncoder<OrderMassCancelRequest> {

    public static final OrderMassCancelRequestEncoder INSTANCE = new OrderMassCancelRequestEncoder();

    @Override
    public int getMessageType() {
        return 1005;
    }

    @Override
    public int size(OrderMassCancelRequest message) {
        // The 1 is the single enum byte for the cancel type; the two texts add their own sizes.
        return super.size(message) + 1 + textSize(message.getRequestId()) + textSize(message.getReason());
    }

    @Override
    protected int write(OrderMassCancelRequest message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getRequestId());
        offset = putText(buffer, offset, message.getReason());
        // The cancel type goes last, matching the getEnum position in the decoder.
        return putEnum(buffer, offset, message.getCancelType());
    }
}
