/*
 * Encodes the trade report event as message type 1021, appending the commission and commission
 * currency to the trade-event layout.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderTradeReportEventEncoder extends OrderTradeEventEncoder<OrderTradeReportEvent>
        implements MonoEncoder<OrderTradeReportEvent> {

    public static final OrderTradeReportEventEncoder INSTANCE = new OrderTradeReportEventEncoder();

    @Override
    public int getMessageType() {
        return 1021;
    }

    @Override
    public int size(OrderTradeReportEvent message) {
        // 16 is the two putLong calls below at 8 bytes each. Neither field varies in size.
        return super.size(message) + 16;
    }

    @Override
    protected int write(OrderTradeReportEvent message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putLong(buffer, offset, message.getCommission());
        return putLong(buffer, offset, message.getCommissionCurrency());
    }
}
