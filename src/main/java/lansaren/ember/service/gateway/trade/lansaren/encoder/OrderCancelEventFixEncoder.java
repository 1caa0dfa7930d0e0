/*
 * Fills the cancel-specific fields of the FIX message built by the OrderStateEventFixEncoder base:
 * ClOrdID, OrigClOrdID, Text and ExecType.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.anvil.util.StringUtil;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderStatus;

public class OrderCancelEventFixEncoder extends OrderStateEventFixEncoder<OrderCancelEvent> {

    public OrderCancelEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super((byte) 52, useSequence, useCustomAttributes);
    }

    @Override
    public void addClOrdId(OrderCancelEvent event, MessageBuilder builder) {
        // If the cancel has a request id, it becomes ClOrdID (11) and the order id goes to
        // OrigClOrdID (41) below. Otherwise the order id itself is ClOrdID and 41 is omitted. For
        // example, requestId "C7" with orderId "O1" gives 11=C7 and 41=O1, while an empty
        // requestId gives only 11=O1.
        FixEncoderUtil.addString(11, event.getRequestId(), event.getOrderId(), builder);
    }

    @Override
    protected void addOrigClOrdId(OrderCancelEvent event, MessageBuilder builder) {
        if (StringUtil.isNotEmpty(event.getRequestId())) {
            builder.addString(41, event.getOrderId());
        }
    }

    @Override
    protected void addText(OrderCancelEvent event, MessageBuilder builder) {
        // The cancel reason becomes Text (58) only when it is non-empty.
        FixEncoderUtil.addString(58, event.getReason(), builder);
    }

    @Override
    protected void addExecType(OrderCancelEvent event, MessageBuilder builder) {
        // ExecType (150) is 67 ('C') for an expired order and 52 ('4') for every other status.
        builder.addByte(150, event.getOrderStatus() == OrderStatus.EXPIRED
                ? (byte) 67
                : (byte) 52);
    }

}
