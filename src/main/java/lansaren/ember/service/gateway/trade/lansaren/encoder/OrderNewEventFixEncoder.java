/*
 * Encodes an OrderNewEvent through the shared state-event layout, with ExecType (150) byte 48, the
 * character '0'.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.ember.message.trade.OrderNewEvent;

public class OrderNewEventFixEncoder extends OrderStateEventFixEncoder<OrderNewEvent> {
    public OrderNewEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super((byte) 48, useSequence, useCustomAttributes);
    }
}
