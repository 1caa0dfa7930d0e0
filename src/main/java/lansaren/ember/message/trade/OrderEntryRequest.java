package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;

public interface OrderEntryRequest extends TradeApiMessage {
    CharSequence getOrderId();
    boolean hasOrderId();
    CharSequence getTraderId();
    boolean hasTraderId();
    int getFlags();
    CharSequence getAccount();
    boolean hasAccount();
    @Alphanumeric long getCurrency();
    boolean hasCurrency();
    @Alphanumeric long getExchangeId();
    boolean hasExchangeId();
    CharSequence getSymbol();
    boolean hasSymbol();
    @Timestamp long getExpireTime();
    boolean hasExpireTime();
    @Decimal long getQuantity();
    boolean hasQuantity();
    @Decimal long getDisplayQuantity();
    boolean hasDisplayQuantity();
    @Decimal long getMinQuantity();
    boolean hasMinQuantity();
    @Decimal long getLimitPrice();
    boolean hasLimitPrice();
    @Decimal long getStopPrice();
    boolean hasStopPrice();
    @Decimal long getPegDifference();
    boolean hasPegDifference();
    OrderType getOrderType();
    boolean hasOrderType();
    Side getSide();
    boolean hasSide();
    TimeInForce getTimeInForce();
    boolean hasTimeInForce();
}
