/*
 * Encodes an OrderRejectEvent with ExecType (150) byte 56, the character '8', and adds the reject
 * reason as text.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderRejectEvent;

public class OrderRejectEventFixEncoder extends OrderStateEventFixEncoder<OrderRejectEvent> {
    public OrderRejectEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super((byte) 56, useSequence, useCustomAttributes);
    }

    @Override
    protected void addOrdRejReason(OrderRejectEvent message, MessageBuilder messageBuilder) {
    }

    @Override
    protected void addText(OrderRejectEvent event, MessageBuilder messageBuilder) {
        // Text (58) carries the event's reason; the base layout writes no text.
        FixEncoderUtil.addString(58, event.getReason(), messageBuilder);
    }
}
