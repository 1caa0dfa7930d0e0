/*
 * Abstract encoder for the field block shared by every order event, extended by the concrete event
 * encoders. size adds a fixed part and the length of each text field to the base size, and write
 * lays out the same fields in the order OrderEventDecoder reads them. Subclasses append their own
 * fields after parentSourceId.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;

public abstract class OrderEventEncoder<M extends OrderEvent> extends TradeApiMessageEncoder<M> {

    @Override
    public int size(M message) {
        // The 100 is the fixed-width part: four enums at one byte each (order status, side, order
        // type, time in force) plus twelve longs at 8 bytes each (average price, cumulative,
        // remaining, total, display and minimum quantity, limit and stop price, currency, exchange
        // id, expire time, parent source id), so 4 + 96 = 100. The fifteen text fields are sized
        // one by one. Any new fixed-width field in write must be added to this constant.
        return super.size(message) + 100 + textSize(message.getOrderId()) + textSize(message.getEventId())
                + textSize(message.getExternalOrderId()) + textSize(message.getTraderId())
                + textSize(message.getTraderGroup()) + textSize(message.getAccount())
                + textSize(message.getClearingBroker()) + textSize(message.getClearingAccount())
                + textSize(message.getParty()) + textSize(message.getSymbol()) + textSize(message.getModuleKey())
                + textSize(message.getPortfolioKey()) + textSize(message.getUserData())
                + textSize(message.getCorrelationOrderId()) + textSize(message.getParentOrderId());
    }

    @Override
    protected int write(M message, MutableBuffer buffer, int offset) {
        // Each put returns the offset just past what it wrote, so the fields are chained in
        // sequence starting after the base message fields.
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getOrderId());
        offset = putEnum(buffer, offset, message.getOrderStatus());
        offset = putText(buffer, offset, message.getEventId());
        offset = putText(buffer, offset, message.getExternalOrderId());
        offset = putText(buffer, offset, message.getTraderId());
        offset = putText(buffer, offset, message.getTraderGroup());
        offset = putText(buffer, offset, message.getAccount());
        offset = putText(buffer, offset, message.getClearingBroker());
        offset = putText(buffer, offset, message.getClearingAccount());
        offset = putText(buffer, offset, message.getParty());
        offset = putLong(buffer, offset, message.getAveragePrice());
        offset = putLong(buffer, offset, message.getCumulativeQuantity());
        offset = putLong(buffer, offset, message.getRemainingQuantity());
        offset = putLong(buffer, offset, message.getQuantity());
        offset = putLong(buffer, offset, message.getDisplayQuantity());
        offset = putLong(buffer, offset, message.getMinQuantity());
        offset = putLong(buffer, offset, message.getLimitPrice());
        offset = putLong(buffer, offset, message.getStopPrice());
        offset = putLong(buffer, offset, message.getCurrency());
        offset = putLong(buffer, offset, message.getExchangeId());
        offset = putText(buffer, offset, message.getSymbol());
        offset = putEnum(buffer, offset, message.getSide());
        offset = putEnum(buffer, offset, message.getOrderType());
        offset = putEnum(buffer, offset, message.getTimeInForce());
        offset = putLong(buffer, offset, message.getExpireTime());
        offset = putText(buffer, offset, message.getModuleKey());
        offset = putText(buffer, offset, message.getPortfolioKey());
        offset = putText(buffer, offset, message.getUserData());
        offset = putText(buffer, offset, message.getCorrelationOrderId());
        offset = putText(buffer, offset, message.getParentOrderId());
        // Subclass encoders continue writing from the offset returned here.
        return putLong(buffer, offset, message.getParentSourceId());
    }
}
