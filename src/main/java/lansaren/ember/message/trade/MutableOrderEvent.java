/*
 * Abstract base for order events. Over the common trade API message, it holds an order's identity,
 * status, parties, fill state, order terms, instrument, routing keys and parent links. The cancel
 * and cancel-reject events extend it, calling this class's copyFrom, reuse and appendTo before
 * they handle their own fields. Unset values are null for text and enums, Long.MIN_VALUE for
 * alphanumeric and timestamp longs, and Decimal64Utils.NULL for decimal longs, and reuse restores
 * all of them. appendTo writes the fields in declaration order after the parent's.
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

public abstract class MutableOrderEvent extends MutableTradeApiMessage implements OrderEvent {

    /**
     * Order identity and status, each unset while null, as hasOrderId and hasOrderStatus test.
     */
    private CharSequence orderId;
    private OrderStatus orderStatus;
    private CharSequence eventId;
    /**
     * External order id has no has method, so callers check it for null themselves.
     */
    private CharSequence externalOrderId;
    /**
     * Trader, account, clearing and party texts are each unset while null, and each has a has
     * method.
     */
    private CharSequence traderId;
    private CharSequence traderGroup;
    private CharSequence account;
    private CharSequence clearingBroker;
    private CharSequence clearingAccount;
    private CharSequence party;
    /**
     * Fill state as 64-bit decimals, all starting at Decimal64Utils.NULL. Average price and
     * cumulative quantity have presence checks, but remaining quantity does not.
     */
    private @Decimal long averagePrice = Decimal64Utils.NULL;
    private @Decimal long cumulativeQuantity = Decimal64Utils.NULL;
    private @Decimal long remainingQuantity = Decimal64Utils.NULL;
    /**
     * Order terms carried on the event. Among these decimals, only quantity, limit price and stop
     * price have presence checks.
     */
    private @Decimal long quantity = Decimal64Utils.NULL;
    private @Decimal long displayQuantity = Decimal64Utils.NULL;
    private @Decimal long minQuantity = Decimal64Utils.NULL;
    private @Decimal long limitPrice = Decimal64Utils.NULL;
    private @Decimal long stopPrice = Decimal64Utils.NULL;
    /**
     * Alphanumeric longs that are unset at Long.MIN_VALUE and printed through appendAlphanumeric.
     */
    private @Alphanumeric long currency = Long.MIN_VALUE;
    private @Alphanumeric long exchangeId = Long.MIN_VALUE;
    private CharSequence symbol;
    private Side side;
    private OrderType orderType;
    private TimeInForce timeInForce;
    /**
     * A timestamp long that is unset at Long.MIN_VALUE and printed through appendTimestamp.
     */
    private @Timestamp long expireTime = Long.MIN_VALUE;
    /**
     * Routing and user texts, each with a presence method based on null.
     */
    private CharSequence moduleKey;
    private CharSequence portfolioKey;
    private CharSequence userData;
    /**
     * Correlation order id has no presence method, while parent order id does.
     */
    private CharSequence correlationOrderId;
    private CharSequence parentOrderId;
    /**
     * An alphanumeric long with no has method, which reuse resets to Long.MIN_VALUE like its
     * initializer.
     */
    private @Alphanumeric long parentSourceId = Long.MIN_VALUE;

    /**
     * Every has method below compares with that field's initial value. It returns false on a new
     * or reused event and true once any other value is set, even an empty text.
     */
    public CharSequence getOrderId() { return orderId; }
    public boolean hasOrderId() { return orderId != null; }
    public void setOrderId(CharSequence orderId) { this.orderId = orderId; }

    public OrderStatus getOrderStatus() { return orderStatus; }
    public boolean hasOrderStatus() { return orderStatus != null; }
    public void setOrderStatus(OrderStatus orderStatus) { this.orderStatus = orderStatus; }

    /**
     * Event id is a text separate from the order id, and null marks it unset.
     */
    public CharSequence getEventId() { return eventId; }
    public boolean hasEventId() { return eventId != null; }
    public void setEventId(CharSequence eventId) { this.eventId = eventId; }

    public CharSequence getExternalOrderId() { return externalOrderId; }
    public void setExternalOrderId(CharSequence externalOrderId) { this.externalOrderId = externalOrderId; }

    public CharSequence getTraderId() { return traderId; }
    public boolean hasTraderId() { return traderId != null; }
    public void setTraderId(CharSequence traderId) { this.traderId = traderId; }

    public CharSequence getTraderGroup() { return traderGroup; }
    public boolean hasTraderGroup() { return traderGroup != null; }
    public void setTraderGroup(CharSequence traderGroup) { this.traderGroup = traderGroup; }

    public CharSequence getAccount() { return account; }
    public boolean hasAccount() { return account != null; }
    public void setAccount(CharSequence account) { this.account = account; }

    public CharSequence getClearingBroker() { return clearingBroker; }
    public boolean hasClearingBroker() { return clearingBroker != null; }
    public void setClearingBroker(CharSequence clearingBroker) { this.clearingBroker = clearingBroker; }

    public CharSequence getClearingAccount() { return clearingAccount; }
    public boolean hasClearingAccount() { return clearingAccount != null; }
    public void setClearingAccount(CharSequence clearingAccount) { this.clearingAccount = clearingAccount; }

    public CharSequence getParty() { return party; }
    public boolean hasParty() { return party != null; }
    public void setParty(CharSequence party) { this.party = party; }

    /**
     * Decimal getters return the raw encoded bits. For example, an unset average price returns
     * Decimal64Utils.NULL, which hasAveragePrice reports as false.
     */
    public long getAveragePrice() { return averagePrice; }
    public boolean hasAveragePrice() { return averagePrice != Decimal64Utils.NULL; }
    public void setAveragePrice(long averagePrice) { this.averagePrice = averagePrice; }

    /**
     * A cumulative quantity of zero counts as present, since only Decimal64Utils.NULL means not
     * reported.
     */
    public long getCumulativeQuantity() { return cumulativeQuantity; }
    public boolean hasCumulativeQuantity() { return cumulativeQuantity != Decimal64Utils.NULL; }
    public void setCumulativeQuantity(long cumulativeQuantity) { this.cumulativeQuantity = cumulativeQuantity; }

    public long getRemainingQuantity() { return remainingQuantity; }
    public void setRemainingQuantity(long remainingQuantity) { this.remainingQuantity = remainingQuantity; }

    public long getQuantity() { return quantity; }
    public boolean hasQuantity() { return quantity != Decimal64Utils.NULL; }
    public void setQuantity(long quantity) { this.quantity = quantity; }

    public long getDisplayQuantity() { return displayQuantity; }
    public void setDisplayQuantity(long displayQuantity) { this.displayQuantity = displayQuantity; }

    public long getMinQuantity() { return minQuantity; }
    public void setMinQuantity(long minQuantity) { this.minQuantity = minQuantity; }

    public long getLimitPrice() { return limitPrice; }
    /**
     * An unset price reads Decimal64Utils.NULL rather than zero, so these checks tell a priced
     * order from one whose price was never given.
     */
    public boolean hasLimitPrice() { return limitPrice != Decimal64Utils.NULL; }
    public void setLimitPrice(long limitPrice) { this.limitPrice = limitPrice; }

    public long getStopPrice() { return stopPrice; }
    public boolean hasStopPrice() { return stopPrice != Decimal64Utils.NULL; }
    public void setStopPrice(long stopPrice) { this.stopPrice = stopPrice; }

    /**
     * Alphanumeric ids are tested against Long.MIN_VALUE rather than zero, so 0 counts as a set
     * value.
     */
    public long getCurrency() { return currency; }
    public boolean hasCurrency() { return currency != Long.MIN_VALUE; }
    public void setCurrency(long currency) { this.currency = currency; }

    public long getExchangeId() { return exchangeId; }
    public boolean hasExchangeId() { return exchangeId != Long.MIN_VALUE; }
    public void setExchangeId(long exchangeId) { this.exchangeId = exchangeId; }

    public CharSequence getSymbol() { return symbol; }
    public boolean hasSymbol() { return symbol != null; }
    public void setSymbol(CharSequence symbol) { this.symbol = symbol; }

    /**
     * Side, order type and time in force are enums where null means not reported, and each has a
     * has method.
     */
    public Side getSide() { return side; }
    public boolean hasSide() { return side != null; }
    public void setSide(Side side) { this.side = side; }

    public OrderType getOrderType() { return orderType; }
    public boolean hasOrderType() { return orderType != null; }
    public void setOrderType(OrderType orderType) { this.orderType = orderType; }

    public TimeInForce getTimeInForce() { return timeInForce; }
    public boolean hasTimeInForce() { return timeInForce != null; }
    public void setTimeInForce(TimeInForce timeInForce) { this.timeInForce = timeInForce; }

    /**
     * An expire time of 0 counts as present, since only Long.MIN_VALUE means absent.
     */
    public long getExpireTime() { return expireTime; }
    public boolean hasExpireTime() { return expireTime != Long.MIN_VALUE; }
    public void setExpireTime(long expireTime) { this.expireTime = expireTime; }

    public CharSequence getModuleKey() { return moduleKey; }
    public boolean hasModuleKey() { return moduleKey != null; }
    public void setModuleKey(CharSequence moduleKey) { this.moduleKey = moduleKey; }

    public CharSequence getPortfolioKey() { return portfolioKey; }
    public boolean hasPortfolioKey() { return portfolioKey != null; }
    public void setPortfolioKey(CharSequence portfolioKey) { this.portfolioKey = portfolioKey; }

    public CharSequence getUserData() { return userData; }
    public boolean hasUserData() { return userData != null; }
    public void setUserData(CharSequence userData) { this.userData = userData; }

    public CharSequence getCorrelationOrderId() { return correlationOrderId; }
    public void setCorrelationOrderId(CharSequence correlationOrderId) { this.correlationOrderId = correlationOrderId; }

    /**
     * Parent order id and parent source id are set independently, so one can be present while the
     * other is unset.
     */
    public CharSequence getParentOrderId() { return parentOrderId; }
    public boolean hasParentOrderId() { return parentOrderId != null; }
    public void setParentOrderId(CharSequence parentOrderId) { this.parentOrderId = parentOrderId; }

    public long getParentSourceId() { return parentSourceId; }
    public void setParentSourceId(long parentSourceId) { this.parentSourceId = parentSourceId; }

    /**
     * Fills every field from any OrderEvent after the parent's fields. Text goes through copyOf,
     * while enums and longs are assigned directly, so their unset sentinels carry over.
     */
    public void copyFrom(OrderEvent message) {
        // The parent goes first, so a subclass copyFrom that calls this method ends with its own,
        // this class's and the parent's fields all filled.
        super.copyFrom(message);
        orderId = copyOf(message.getOrderId());
        // Enums are assigned as they are, so null stays null.
        orderStatus = message.getOrderStatus();
        eventId = copyOf(message.getEventId());
        externalOrderId = copyOf(message.getExternalOrderId());
        traderId = copyOf(message.getTraderId());
        traderGroup = copyOf(message.getTraderGroup());
        account = copyOf(message.getAccount());
        clearingBroker = copyOf(message.getClearingBroker());
        clearingAccount = copyOf(message.getClearingAccount());
        party = copyOf(message.getParty());
        averagePrice = message.getAveragePrice();
        cumulativeQuantity = message.getCumulativeQuantity();
        remainingQuantity = message.getRemainingQuantity();
        quantity = message.getQuantity();
        displayQuantity = message.getDisplayQuantity();
        minQuantity = message.getMinQuantity();
        limitPrice = message.getLimitPrice();
        stopPrice = message.getStopPrice();
        currency = message.getCurrency();
        exchangeId = message.getExchangeId();
        symbol = copyOf(message.getSymbol());
        side = message.getSide();
        orderType = message.getOrderType();
        timeInForce = message.getTimeInForce();
        // The timestamp is assigned as a long, so an unset Long.MIN_VALUE stays unset.
        expireTime = message.getExpireTime();
        moduleKey = copyOf(message.getModuleKey());
        portfolioKey = copyOf(message.getPortfolioKey());
        userData = copyOf(message.getUserData());
        correlationOrderId = copyOf(message.getCorrelationOrderId());
        parentOrderId = copyOf(message.getParentOrderId());
        parentSourceId = message.getParentSourceId();
    }

    @Override
    public void reuse() {
        super.reuse();
        orderId = null;
        orderStatus = null;
        eventId = null;
        externalOrderId = null;
        traderId = null;
        traderGroup = null;
        account = null;
        clearingBroker = null;
        clearingAccount = null;
        party = null;
        // Decimal and alphanumeric fields must go back to their sentinels rather than 0; otherwise
        // their has methods would report a leftover zero as set.
        averagePrice = Decimal64Utils.NULL;
        cumulativeQuantity = Decimal64Utils.NULL;
        remainingQuantity = Decimal64Utils.NULL;
        quantity = Decimal64Utils.NULL;
        displayQuantity = Decimal64Utils.NULL;
        minQuantity = Decimal64Utils.NULL;
        limitPrice = Decimal64Utils.NULL;
        stopPrice = Decimal64Utils.NULL;
        currency = Long.MIN_VALUE;
        exchangeId = Long.MIN_VALUE;
        symbol = null;
        side = null;
        orderType = null;
        timeInForce = null;
        expireTime = Long.MIN_VALUE;
        moduleKey = null;
        portfolioKey = null;
        userData = null;
        correlationOrderId = null;
        parentOrderId = null;
        parentSourceId = Long.MIN_VALUE;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        // Parent output comes first, then each field in declaration order, so subclasses that
        // append after this keep the base fields ahead of their own.
        super.appendTo(builder);
        append(builder, "orderId", orderId);
        append(builder, "orderStatus", orderStatus);
        append(builder, "eventId", eventId);
        append(builder, "externalOrderId", externalOrderId);
        append(builder, "traderId", traderId);
        append(builder, "traderGroup", traderGroup);
        append(builder, "account", account);
        append(builder, "clearingBroker", clearingBroker);
        append(builder, "clearingAccount", clearingAccount);
        append(builder, "party", party);
        // Decimal longs go through appendDecimal, because their raw bits are not the numeric
        // value.
        appendDecimal(builder, "averagePrice", averagePrice);
        appendDecimal(builder, "cumulativeQuantity", cumulativeQuantity);
        appendDecimal(builder, "remainingQuantity", remainingQuantity);
        appendDecimal(builder, "quantity", quantity);
        appendDecimal(builder, "displayQuantity", displayQuantity);
        appendDecimal(builder, "minQuantity", minQuantity);
        appendDecimal(builder, "limitPrice", limitPrice);
        appendDecimal(builder, "stopPrice", stopPrice);
        // Alphanumeric and timestamp longs likewise use their own formatters.
        appendAlphanumeric(builder, "currency", currency);
        appendAlphanumeric(builder, "exchangeId", exchangeId);
        append(builder, "symbol", symbol);
        append(builder, "side", side);
        append(builder, "orderType", orderType);
        append(builder, "timeInForce", timeInForce);
        appendTimestamp(builder, "expireTime", expireTime);
        append(builder, "moduleKey", moduleKey);
        append(builder, "portfolioKey", portfolioKey);
        append(builder, "userData", userData);
        append(builder, "correlationOrderId", correlationOrderId);
        append(builder, "parentOrderId", parentOrderId);
        appendAlphanumeric(builder, "parentSourceId", parentSourceId);
    }
}
