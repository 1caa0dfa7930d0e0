/*
 * Encodes trade-correct events through the shared trade encoder. It differs from the trade-cancel
 * encoder only in the exec type it passes up, and it also adds the referenced event id as
 * ExecRefID.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;

public
class OrderTradeCorrectEventFixEncoder extends OrderTradeEventFixEncoder<OrderTradeCorrectEvent> {

    public OrderTradeCorrectEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super((byte) 71, useSequence, useCustomAttributes); // ExecType 'G' (trade correct)
    }

    @Override
    protected
    void addExecRefId(OrderTradeCorrectEvent message, MessageBuilder builder) {
        builder.addString(19, message.getReferenceEventId()); // ExecRefID
    }

}
