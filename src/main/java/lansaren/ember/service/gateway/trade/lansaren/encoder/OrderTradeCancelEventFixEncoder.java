/*
 * Encodes trade-cancel events through the shared trade encoder. It adds only the cancel exec type
 * and the referenced event id as ExecRefID, which points at the trade being cancelled.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderTradeCancelEvent;

public
class OrderTradeCancelEventFixEncoder extends OrderTradeEventFixEncoder<OrderTradeCancelEvent> {

    public OrderTradeCancelEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super((byte) 72, useSequence, useCustomAttributes); // ExecType 'H' (trade cancel)
    }

    @Override
    protected
    void addExecRefId(OrderTradeCancelEvent message, MessageBuilder builder) {
        builder.addString(19, message.getReferenceEventId()); // ExecRefID
    }

}
