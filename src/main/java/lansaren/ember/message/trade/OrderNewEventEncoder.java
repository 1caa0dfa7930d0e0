/*
 * Encodes a new-order event with the inherited order-event layout and size, changing only the
 * message type it reports.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderNewEventEncoder extends OrderEventEncoder<OrderNewEvent>
        implements MonoEncoder<OrderNewEvent> {

    public static final OrderNewEventEncoder INSTANCE = new OrderNewEventEncoder();

    @Override
    public int getMessageType() {
        return 1012;
    }
}
