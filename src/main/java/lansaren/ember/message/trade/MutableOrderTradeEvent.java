/*
 * Abstract base for order events that carry a trade: price, quantity, settlement and trade dates,
 * a multi-leg reporting type and the aggressor side, on top of MutableOrderEvent. Price and
 * quantity are Decimal64 values held in raw long form with Decimal64Utils.NULL as their empty
 * value, the two dates are @Timestamp longs with Long.MIN_VALUE as theirs, and the enums use null.
 * reuse puts every field back to these values, copyFrom takes them from any OrderTradeEvent, and
 * appendTo prints each with the formatter for its type.
 */
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Timestamp;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendDecimal;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;

public abstract class MutableOrderTradeEvent extends MutableOrderEvent implements OrderTradeEvent {

    /**
     * Decimal64Utils.NULL, not zero, marks a missing price; a trade price of zero is stored as a
     * real value and hasTradePrice stays true.
     */
    private @Decimal long tradePrice = Decimal64Utils.NULL;
    private @Decimal long tradeQuantity = Decimal64Utils.NULL;
    private @Timestamp long settlementDate = Long.MIN_VALUE;
    private @Timestamp long tradeDate = Long.MIN_VALUE;
    private MultiLegReportingType multiLegReportingType;
    private AggressorIndicator aggressorSide;

    public long getTradePrice() { return tradePrice; }
    public boolean hasTradePrice() { return tradePrice != Decimal64Utils.NULL; }
    public void setTradePrice(long tradePrice) { this.tradePrice = tradePrice; }

    public long getTradeQuantity() { return tradeQuantity; }
    public boolean hasTradeQuantity() { return tradeQuantity != Decimal64Utils.NULL; }
    public void setTradeQuantity(long tradeQuantity) { this.tradeQuantity = tradeQuantity; }

    public long getSettlementDate() { return settlementDate; }
    public boolean hasSettlementDate() { return settlementDate != Long.MIN_VALUE; }
    public void setSettlementDate(long settlementDate) { this.settlementDate = settlementDate; }

    public long getTradeDate() { return tradeDate; }
    public void setTradeDate(long tradeDate) { this.tradeDate = tradeDate; }

    public MultiLegReportingType getMultiLegReportingType() { return multiLegReportingType; }
    public boolean hasMultiLegReportingType() { return multiLegReportingType != null; }
    public void setMultiLegReportingType(MultiLegReportingType multiLegReportingType) { this.multiLegReportingType = multiLegReportingType; }

    public AggressorIndicator getAggressorSide() { return aggressorSide; }
    public boolean hasAggressorSide() { return aggressorSide != null; }
    public void setAggressorSide(AggressorIndicator aggressorSide) { this.aggressorSide = aggressorSide; }

    /**
     * All six added fields are primitives or enum references, so they are assigned straight from
     * the source without copyOf.
     */
    public void copyFrom(OrderTradeEvent message) {
        super.copyFrom(message);
        tradePrice = message.getTradePrice();
        tradeQuantity = message.getTradeQuantity();
        settlementDate = message.getSettlementDate();
        tradeDate = message.getTradeDate();
        multiLegReportingType = message.getMultiLegReportingType();
        aggressorSide = message.getAggressorSide();
    }

    @Override
    public void reuse() {
        super.reuse();
        tradePrice = Decimal64Utils.NULL;
        tradeQuantity = Decimal64Utils.NULL;
        settlementDate = Long.MIN_VALUE;
        tradeDate = Long.MIN_VALUE;
        multiLegReportingType = null;
        aggressorSide = null;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        // Decimals go through appendDecimal and dates through appendTimestamp, because the raw
        // longs hold an encoded form rather than a readable number or time.
        appendDecimal(builder, "tradePrice", tradePrice);
        appendDecimal(builder, "tradeQuantity", tradeQuantity);
        appendTimestamp(builder, "settlementDate", settlementDate);
        appendTimestamp(builder, "tradeDate", tradeDate);
        append(builder, "multiLegReportingType", multiLegReportingType);
        append(builder, "aggressorSide", aggressorSide);
    }
}
