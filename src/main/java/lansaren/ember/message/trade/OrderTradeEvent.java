/*
 * An order event carrying price and quantity as @Decimal longs, settlement and trade dates as
 * @Timestamp longs, and two enums. Every value has a has-method except the trade date.
 */
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.annotation.Timestamp;

public interface OrderTradeEvent extends OrderEvent {
    @Decimal long getTradePrice();
    boolean hasTradePrice();
    @Decimal long getTradeQuantity();
    boolean hasTradeQuantity();
    @Timestamp long getSettlementDate();
    boolean hasSettlementDate();
    @Timestamp long getTradeDate();
    MultiLegReportingType getMultiLegReportingType();
    boolean hasMultiLegReportingType();
    AggressorIndicator getAggressorSide();
    boolean hasAggressorSide();
}
