/*
 * Encodes an OrderPendingNewEvent through the shared state-event layout, with ExecType (150) byte
 * 65, the character 'A'.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.ember.message.trade.OrderPendingNewEvent;

public class OrderPendingNewEventFixEncoder extends OrderStateEventFixEncoder<OrderPendingNewEvent> {
    public OrderPendingNewEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super((byte) 65, useSequence, useCustomAttributes);
    }
}
