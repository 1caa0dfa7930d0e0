/*
 * Encodes the trade cancel event as message type 1022, writing the fixed trade-event fields from
 * OrderTradeEventEncoder and then the reference event id. The correct event uses the identical
 * layout under type 1023, so only the type number tells the two apart.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderTradeCancelEventEncoder extends OrderTradeEventEncoder<OrderTradeCancelEvent>
        implements MonoEncoder<OrderTradeCancelEvent> {

    public static final OrderTradeCancelEventEncoder INSTANCE = new OrderTradeCancelEventEncoder();

    @Override
    public int getMessageType() {
        return 1022;
    }

    @Override
    public int size(OrderTradeCancelEvent message) {
        return super.size(message) + textSize(message.getReferenceEventId());
    }

    @Override
    protected int write(OrderTradeCancelEvent message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        return putText(buffer, offset, message.getReferenceEventId());
    }
}
