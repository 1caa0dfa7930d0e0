/*
 * Encodes order status events as FIX execution reports by overriding the order-state encoder's
 * field methods. It passes the status exec type to the base constructor and adds the original
 * order id and the last-report flag. For an unknown order it also adds a reject reason and a
 * matching text.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderStatusEvent;

public
class OrderStatusEventFixEncoder extends OrderStateEventFixEncoder<OrderStatusEvent> {

    public OrderStatusEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super((byte) 73, useSequence, useCustomAttributes); // ExecType 'I' (order status)
    }

    @Override
    protected
    void addOrigClOrdId(OrderStatusEvent message, MessageBuilder mb) {
        FixEncoderUtil.addString(41, message.getOriginalOrderId(), mb); // OrigClOrdID
    }

    @Override
    protected
    void addOrdRejReason(OrderStatusEvent message, MessageBuilder mb) {
        // Both this method and addText test the same flag, so the reject reason and the text are
        // written together or not at all; a known order carries neither tag.
        if (message.isOrderUnknown()) {
            mb.addInt(103, 5); // OrdRejReason: unknown order
        }
    }

    @Override
    protected
    void addText(OrderStatusEvent message, MessageBuilder mb) {
        if (message.isOrderUnknown()) {
            mb.addString(58, "Unknown order"); // Text
        }
    }

    @Override
    protected
    void addLastRptRequested(OrderStatusEvent message, MessageBuilder builder) {
        builder.addBoolean(912, message.isLastReport()); // LastRptRequested
    }
}
