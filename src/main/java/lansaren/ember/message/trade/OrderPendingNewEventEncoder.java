/*
 * Encodes a pending-new event with the inherited order-event size and layout, differing only in
 * the message type returned.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderPendingNewEventEncoder extends OrderEventEncoder<OrderPendingNewEvent>
        implements MonoEncoder<OrderPendingNewEvent> {

    public static final OrderPendingNewEventEncoder INSTANCE = new OrderPendingNewEventEncoder();

    @Override
    public int getMessageType() {
        return 1011;
    }
}
