/*
 * Encodes an OrderPendingCancelEvent with ExecType (150) byte 54, the character '6', overriding
 * the ClOrdID, OrigClOrdID and text hooks.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.anvil.util.StringUtil;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderPendingCancelEvent;

public class OrderPendingCancelEventFixEncoder extends OrderStateEventFixEncoder<OrderPendingCancelEvent> {
    public OrderPendingCancelEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super((byte) 54, useSequence, useCustomAttributes);
    }

    @Override
    public void addClOrdId(OrderPendingCancelEvent event, MessageBuilder messageBuilder) {
        // ClOrdID (11) is the cancel request id, with the order id passed as the fallback value.
        FixEncoderUtil.addString(11, event.getRequestId(), event.getOrderId(), messageBuilder);
    }

    @Override
    protected void addOrigClOrdId(OrderPendingCancelEvent event, MessageBuilder messageBuilder) {
        // OrigClOrdID (41) carries the order id only when a request id exists, so it is left out
        // when ClOrdID has fallen back to that same order id.
        if (StringUtil.isNotEmpty(event.getRequestId())) {
            messageBuilder.addString(41, event.getOrderId());
        }
    }

    @Override
    protected void addText(OrderPendingCancelEvent event, MessageBuilder messageBuilder) {
        // Text (58) carries the event's reason; the base layout writes no text.
        FixEncoderUtil.addString(58, event.getReason(), messageBuilder);
    }
}
