/*
 * Read view of the fields shared by order-entry requests: ids, flags, account, instrument, expiry,
 * quantities, prices, peg difference, order type, side and time in force. Many of the optional
 * fields are paired with a has method. Quantities and prices are longs marked with the DFP
 * @Decimal annotation, currency and exchange id are longs marked @Alphanumeric, and expire time is
 * a long marked @Timestamp.
 */
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;

public interface OrderEntryRequest extends TradeApiMessage {
    CharSequence getOrderId();
    CharSequence getTraderId();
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
    @Decimal long getDisplayQuantity();
    @Decimal long getMinQuantity();
    @Decimal long getLimitPrice();
    boolean hasLimitPrice();
    @Decimal long getStopPrice();
    boolean hasStopPrice();
    @Decimal long getPegDifference();
    OrderType getOrderType();
    Side getSide();
    boolean hasSide();
    TimeInForce getTimeInForce();
}
