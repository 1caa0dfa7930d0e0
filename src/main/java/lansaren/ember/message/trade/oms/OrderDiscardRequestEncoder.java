/*
 * Serializes an OrderDiscardRequest through the shared INSTANCE as the common trade-message fields
 * followed by the order id and the reason.
 */
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.trade.TradeApiMessageEncoder;

public final class OrderDiscardRequestEncoder extends TradeApiMessageEncoder<OrderDiscardRequest>
        implements MonoEncoder<OrderDiscardRequest> {

    public static final OrderDiscardRequestEncoder INSTANCE = new OrderDiscardRequestEncoder();

    @Override
    public int getMessageType() {
        return 1032;
    }

    @Override
    public int size(OrderDiscardRequest message) {
        // size must add up exactly what write puts: the base size plus one textSize per text
        // field. A field added to write but not here would leave size and write out of step.
        return super.size(message) + textSize(message.getOrderId()) + textSize(message.getReason());
    }

    @Override
    protected int write(OrderDiscardRequest message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getOrderId());
        return putText(buffer, offset, message.getReason());
    }
}
