/*
 * Encodes an OrderRestateEvent through the shared state-event layout, with ExecType (150) byte 68,
 * the character 'D'.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.ember.message.trade.OrderRestateEvent;

public class OrderRestateEventFixEncoder extends OrderStateEventFixEncoder<OrderRestateEvent> {
    public OrderRestateEventFixEncoder (boolean useSequence, boolean useCustomAttributes) {
        super((byte) 68, useSequence, useCustomAttributes);
    }
}
