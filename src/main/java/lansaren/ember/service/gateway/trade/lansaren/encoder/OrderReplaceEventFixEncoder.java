/*
 * Encodes an OrderReplaceEvent through the shared layout with ExecType (150) byte 53, the
 * character '5'.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderReplaceEvent;

public class OrderReplaceEventFixEncoder extends OrderStateEventFixEncoder<OrderReplaceEvent> {
    public OrderReplaceEventFixEncoder (boolean useSequence, boolean useCustomAttributes) {
        super((byte) 53, useSequence, useCustomAttributes);
    }

    @Override
    protected void addOrigClOrdId(OrderReplaceEvent event, MessageBuilder messageBuilder) {
        // OrigClOrdID (41) is the original order id; ClOrdID (11) stays the event's order id.
        messageBuilder.addString(41, event.getOriginalOrderId());
    }
}
