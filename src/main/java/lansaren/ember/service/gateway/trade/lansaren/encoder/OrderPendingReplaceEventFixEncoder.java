/*
 * Encodes an OrderPendingReplaceEvent through the shared layout with ExecType (150) byte 69, the
 * character 'E'.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;

public class OrderPendingReplaceEventFixEncoder extends OrderStateEventFixEncoder<OrderPendingReplaceEvent> {
    public OrderPendingReplaceEventFixEncoder (boolean useSequence, boolean useCustomAttributes) {
        super((byte) 69, useSequence, useCustomAttributes);
    }

    @Override
    protected void addOrigClOrdId(OrderPendingReplaceEvent event, MessageBuilder messageBuilder) {
        // OrigClOrdID (41) is the original order id, while ClOrdID (11) keeps the base hook's
        // order id.
        messageBuilder.addString(41, event.getOriginalOrderId());
    }
}
