/*
 * Abstract base for requests that enter an order. Over the common trade API message, it holds
 * identity, account, instrument, quantity, price, expiry and order-type fields. Each type marks
 * absence its own way: null for text and enum fields, Long.MIN_VALUE for the alphanumeric and
 * timestamp longs, and Decimal64Utils.NULL for the decimal longs. reuse restores exactly these
 * initial values. copyFrom fills every field from another OrderEntryRequest, and appendTo prints
 * the fields in declaration order after the parent's.
 */
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;
import static lansaren.ember.message.common.MessageUtil.appendDecimal;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public abstract class MutableOrderEntryRequest extends MutableTradeApiMessage
        implements OrderEntryRequest, MutableOrderRequest, MutableTradeApiRequest {

    private CharSequence orderId;
    private CharSequence traderId;
    private int flags;
    private CharSequence account;
    /**
     * These longs hold alphanumeric-encoded values, and Long.MIN_VALUE means unset, which is what
     * hasCurrency and hasExchangeId test.
     */
    private @Alphanumeric long currency = Long.MIN_VALUE;
    private @Alphanumeric long exchangeId = Long.MIN_VALUE;
    private CharSequence symbol;
    /**
     * A timestamp long where Long.MIN_VALUE means no expiry time was given, which is what
     * hasExpireTime checks.
     */
    private @Timestamp long expireTime = Long.MIN_VALUE;
    /**
     * Each decimal field holds 64-bit decimal bits rather than a plain number, so arithmetic must
     * go through Decimal64Utils. Decimal64Utils.NULL marks the field as unset.
     */
    private @Decimal long quantity = Decimal64Utils.NULL;
    private @Decimal long displayQuantity = Decimal64Utils.NULL;
    private @Decimal long minQuantity = Decimal64Utils.NULL;
    private @Decimal long limitPrice = Decimal64Utils.NULL;
    private @Decimal long stopPrice = Decimal64Utils.NULL;
    private @Decimal long pegDifference = Decimal64Utils.NULL;
    /**
     * Each enum field starts at null, which counts as unset, and only side has a presence method.
     */
    private OrderType orderType;
    private Side side;
    private TimeInForce timeInForce;

    public CharSequence getOrderId() { return orderId; }
    public void setOrderId(CharSequence orderId) { this.orderId = orderId; }

    public CharSequence getTraderId() { return traderId; }
    public void setTraderId(CharSequence traderId) { this.traderId = traderId; }

    public int getFlags() { return flags; }
    /**
     * Flags is a plain int with 0 as both its default and its reset value, so it has no unset
     * state.
     */
    public void setFlags(int flags) { this.flags = flags; }

    public CharSequence getAccount() { return account; }
    /**
     * Each presence check compares with the field's own sentinel: null here, and Long.MIN_VALUE or
     * Decimal64Utils.NULL for the longs below.
     */
    public boolean hasAccount() { return account != null; }
    public void setAccount(CharSequence account) { this.account = account; }

    public long getCurrency() { return currency; }
    public boolean hasCurrency() { return currency != Long.MIN_VALUE; }
    public void setCurrency(long currency) { this.currency = currency; }

    public long getExchangeId() { return exchangeId; }
    public boolean hasExchangeId() { return exchangeId != Long.MIN_VALUE; }
    public void setExchangeId(long exchangeId) { this.exchangeId = exchangeId; }

    public CharSequence getSymbol() { return symbol; }
    public boolean hasSymbol() { return symbol != null; }
    public void setSymbol(CharSequence symbol) { this.symbol = symbol; }

    public long getExpireTime() { return expireTime; }
    public boolean hasExpireTime() { return expireTime != Long.MIN_VALUE; }
    public void setExpireTime(long expireTime) { this.expireTime = expireTime; }

    /**
     * Quantity, display quantity and minimum quantity have no has method, so compare with
     * Decimal64Utils.NULL to test for a value.
     */
    public long getQuantity() { return quantity; }
    public void setQuantity(long quantity) { this.quantity = quantity; }

    public long getDisplayQuantity() { return displayQuantity; }
    public void setDisplayQuantity(long displayQuantity) { this.displayQuantity = displayQuantity; }

    public long getMinQuantity() { return minQuantity; }
    public void setMinQuantity(long minQuantity) { this.minQuantity = minQuantity; }

    public long getLimitPrice() { return limitPrice; }
    /**
     * hasLimitPrice and hasStopPrice test for Decimal64Utils.NULL. For example, a request whose
     * price was never set, or was reset by reuse, reports false.
     */
    public boolean hasLimitPrice() { return limitPrice != Decimal64Utils.NULL; }
    public void setLimitPrice(long limitPrice) { this.limitPrice = limitPrice; }

    public long getStopPrice() { return stopPrice; }
    public boolean hasStopPrice() { return stopPrice != Decimal64Utils.NULL; }
    public void setStopPrice(long stopPrice) { this.stopPrice = stopPrice; }

    public long getPegDifference() { return pegDifference; }
    /**
     * Peg difference is another decimal with no presence method, and it stays Decimal64Utils.NULL
     * until set.
     */
    public void setPegDifference(long pegDifference) { this.pegDifference = pegDifference; }

    public OrderType getOrderType() { return orderType; }
    public void setOrderType(OrderType orderType) { this.orderType = orderType; }

    public Side getSide() { return side; }
    public boolean hasSide() { return side != null; }
    public void setSide(Side side) { this.side = side; }

    public TimeInForce getTimeInForce() { return timeInForce; }
    public void setTimeInForce(TimeInForce timeInForce) { this.timeInForce = timeInForce; }

    /**
     * Text fields go through copyOf, while longs and enums are assigned directly. That way,
     * sentinels such as Long.MIN_VALUE and Decimal64Utils.NULL carry over unchanged.
     */
    public void copyFrom(OrderEntryRequest message) {
        super.copyFrom(message);
        orderId = copyOf(message.getOrderId());
        traderId = copyOf(message.getTraderId());
        flags = message.getFlags();
        account = copyOf(message.getAccount());
        currency = message.getCurrency();
        exchangeId = message.getExchangeId();
        symbol = copyOf(message.getSymbol());
        expireTime = message.getExpireTime();
        quantity = message.getQuantity();
        displayQuantity = message.getDisplayQuantity();
        minQuantity = message.getMinQuantity();
        limitPrice = message.getLimitPrice();
        stopPrice = message.getStopPrice();
        pegDifference = message.getPegDifference();
        orderType = message.getOrderType();
        side = message.getSide();
        timeInForce = message.getTimeInForce();
    }

    @Override
    public void reuse() {
        // Each field returns to its initializer value, so every has method reads unset on a reused
        // request. Any field added above must also be reset here.
        super.reuse();
        orderId = null;
        traderId = null;
        flags = 0;
        account = null;
        currency = Long.MIN_VALUE;
        exchangeId = Long.MIN_VALUE;
        symbol = null;
        expireTime = Long.MIN_VALUE;
        quantity = Decimal64Utils.NULL;
        displayQuantity = Decimal64Utils.NULL;
        minQuantity = Decimal64Utils.NULL;
        limitPrice = Decimal64Utils.NULL;
        stopPrice = Decimal64Utils.NULL;
        pegDifference = Decimal64Utils.NULL;
        orderType = null;
        side = null;
        timeInForce = null;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        // Each long is printed through the formatter that matches its annotation (alphanumeric,
        // timestamp or decimal), while text and enums use append.
        super.appendTo(builder);
        append(builder, "orderId", orderId);
        append(builder, "traderId", traderId);
        append(builder, "flags", flags);
        append(builder, "account", account);
        appendAlphanumeric(builder, "currency", currency);
        appendAlphanumeric(builder, "exchangeId", exchangeId);
        append(builder, "symbol", symbol);
        appendTimestamp(builder, "expireTime", expireTime);
        appendDecimal(builder, "quantity", quantity);
        appendDecimal(builder, "displayQuantity", displayQuantity);
        appendDecimal(builder, "minQuantity", minQuantity);
        appendDecimal(builder, "limitPrice", limitPrice);
        appendDecimal(builder, "stopPrice", stopPrice);
        appendDecimal(builder, "pegDifference", pegDifference);
        append(builder, "orderType", orderType);
        append(builder, "side", side);
        append(builder, "timeInForce", timeInForce);
    }
}
