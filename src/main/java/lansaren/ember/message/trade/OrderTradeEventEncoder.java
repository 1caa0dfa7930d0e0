/*
 * Provides shared encoding for trade events, placed between the order-event fields and each
 * subclass's own fields.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;

public abstract class OrderTradeEventEncoder<M extends OrderTradeEvent> extends OrderEventEncoder<M> {

    @Override
    public int size(M message) {
        // 34 is the four longs at 8 bytes each plus the two enums at 1 byte each: 4 × 8 + 2 = 34.
        return super.size(message) + 34;
    }

    @Override
    protected int write(M message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putLong(buffer, offset, message.getTradePrice());
        offset = putLong(buffer, offset, message.getTradeQuantity());
        offset = putLong(buffer, offset, message.getSettlementDate());
        offset = putLong(buffer, offset, message.getTradeDate());
        offset = putEnum(buffer, offset, message.getMultiLegReportingType());
        return putEnum(buffer, offset, message.getAggressorSide());
    }
}
