/*
 * Abstract encoder for the order-entry field block that concrete request encoders extend.
 * Subclasses call super.size and super.write and then append their own fields, so their layout
 * always begins with these fields.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;

public abstract class OrderEntryRequestEncoder<M extends OrderEntryRequest> extends TradeApiMessageEncoder<M> {

    @Override
    public int size(M message) {
        // The 79 is the fixed-width part: 4 for the flags int, 8 each for the ten longs (currency,
        // exchange id, expire time, quantity, display and minimum quantity, limit and stop price,
        // peg difference), and one byte for each of three enums, i.e. 4 + 80 + 3 = 79. The four
        // text fields are added separately.
        return super.size(message) + 79 + textSize(message.getOrderId()) + textSize(message.getTraderId())
                + textSize(message.getAccount()) + textSize(message.getSymbol());
    }

    @Override
    protected int write(M message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getOrderId());
        offset = putText(buffer, offset, message.getTraderId());
        offset = putInt(buffer, offset, message.getFlags());
        offset = putText(buffer, offset, message.getAccount());
        offset = putLong(buffer, offset, message.getCurrency());
        offset = putLong(buffer, offset, message.getExchangeId());
        offset = putText(buffer, offset, message.getSymbol());
        offset = putLong(buffer, offset, message.getExpireTime());
        offset = putLong(buffer, offset, message.getQuantity());
        offset = putLong(buffer, offset, message.getDisplayQuantity());
        offset = putLong(buffer, offset, message.getMinQuantity());
        offset = putLong(buffer, offset, message.getLimitPrice());
        offset = putLong(buffer, offset, message.getStopPrice());
        offset = putLong(buffer, offset, message.getPegDifference());
        // The enums are written last, in the order order type, side, time in force, which is the
        // order OrderEntryRequestDecoder reads them.
        offset = putEnum(buffer, offset, message.getOrderType());
        offset = putEnum(buffer, offset, message.getSide());
        return putEnum(buffer, offset, message.getTimeInForce());
    }
}
