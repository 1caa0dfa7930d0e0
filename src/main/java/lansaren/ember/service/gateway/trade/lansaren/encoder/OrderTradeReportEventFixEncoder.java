/*
 * Encodes trade report events through the shared trade encoder, using the plain trade exec type.
 * It adds the commission and its currency.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderTradeReportEvent;

public
class OrderTradeReportEventFixEncoder extends OrderTradeEventFixEncoder<OrderTradeReportEvent> {

    public OrderTradeReportEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super((byte) 70, useSequence, useCustomAttributes); // ExecType 'F' (trade)
    }

    @Override
    protected
    void addTradeCommission(OrderTradeReportEvent message, MessageBuilder builder) {
        // Commission and CommType are written as a pair, and only when a commission is present, so
        // every commission that is sent is marked as an absolute amount.
        if (message.hasCommission()) {
            builder.addDecimal64(12, message.getCommission()); // Commission
            builder.addChar(13, '3'); // CommType: absolute
        }
    }

    @Override
    protected
    void addTradeCommissionCurrency(OrderTradeReportEvent message, MessageBuilder builder) {
        FixEncoderUtil.addAlphanumeric(479, message.getCommissionCurrency(), builder); // CommCurrency
    }
}
