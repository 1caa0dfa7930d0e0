/*
 * Encodes the restate event as message type 1027, using the base order-event size and write
 * unchanged.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderRestateEventEncoder extends OrderEventEncoder<OrderRestateEvent>
        implements MonoEncoder<OrderRestateEvent> {

    public static final OrderRestateEventEncoder INSTANCE = new OrderRestateEventEncoder();

    @Override
    public int getMessageType() {
        return 1027;
    }
}
