/*
 * Encodes the trade correct event as message type 1023, appending the reference event id after the
 * trade-event fields. size must add the textSize of exactly the value that write puts, or the
 * computed length and the bytes written will disagree.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderTradeCorrectEventEncoder extends OrderTradeEventEncoder<OrderTradeCorrectEvent>
        implements MonoEncoder<OrderTradeCorrectEvent> {

    public static final OrderTradeCorrectEventEncoder INSTANCE = new OrderTradeCorrectEventEncoder();

    @Override
    public int getMessageType() {
        return 1023;
    }

    @Override
    public int size(OrderTradeCorrectEvent message) {
        return super.size(message) + textSize(message.getReferenceEventId());
    }

    @Override
    protected int write(OrderTradeCorrectEvent message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        return putText(buffer, offset, message.getReferenceEventId());
    }
}
