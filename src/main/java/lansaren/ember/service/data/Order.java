/*
 * Holds the record of one order. A copy of the new request gives the fixed identity: source,
 * symbol, side, exchange and the like. Separate fields hold the working terms, which init and
 * replace set through setTerms. The record also keeps the current and past ids, the state, and the
 * executed totals, which the caller supplies through setters. Quantities and prices are Decimal64
 * longs, where NULL means unset. Ids and timestamps use Long.MIN_VALUE for unset. The constructor
 * and reset put every field into one known blank state, so pooled and new objects start alike.
 * Derived values such as the average price and remaining quantity are computed on each call, not
 * stored.
 */
package lansaren.ember.service.data;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;

import java.util.ArrayList;

/**
 * An order of record: a copy of the new request, the working terms (changed by accepted replaces),
 * the replace requests still pending, the state and the executed totals. Objects are pooled:
 * {@link #reset()} makes one ready for the next order.
 */
public class Order {

    /**
     * Owned by this order and refilled by copyFrom, so the request passed to init may be reused by
     * its sender afterwards.
     */
    private final MutableOrderNewRequest firstOrder = new MutableOrderNewRequest();
    /**
     * Nothing in this class adds to the list; getPendingReplaces hands out the live list and reset
     * empties it.
     */
    private final ArrayList<MutableOrderReplaceRequest> pendingReplaces = new ArrayList<>(2);
    private final ArrayList<String> orderIds = new ArrayList<>(2);

    /**
     * The current id, changed by replace; getOrderIds keeps the earlier ones.
     */
    private String orderId;
    private String externalOrderId;
    /**
     * Long.MIN_VALUE marks these as unset until init or a setter fills them.
     */
    private @Alphanumeric long destinationId;
    private @Alphanumeric long currency;
    private @Timestamp long submissionTime;
    private @Timestamp long settlementDate;

    private OrderType orderType;
    private TimeInForce timeInForce;
    /**
     * Working terms: written by setTerms on init and on each replace, and read back unchanged by
     * the getters.
     */
    private @Decimal long quantity;
    private @Decimal long limitPrice;
    private @Decimal long stopPrice;
    private @Timestamp long expireTime;
    private String trader;
    private String account;

    private OrderState state;
    /**
     * Start at ZERO rather than NULL, so addCommission and the comparison in getAveragePrice work
     * before the first fill.
     */
    private @Decimal long totalExecutedQuantity;
    private @Decimal long totalExecutedValue;
    private @Decimal long totalCommission;

    /**
     * Calling reset here gives a new object exactly the blank state of a recycled one.
     */
    public Order() {
        reset();
    }

    /**
     * Must run before init when the object is reused. init appends to orderIds and copies over
     * firstOrder, but does not clear pendingReplaces or the totals.
     */
    public void reset() {
        firstOrder.reuse();
        pendingReplaces.clear();
        orderIds.clear();
        orderId = externalOrderId = null;
        destinationId = currency = submissionTime = settlementDate = expireTime = Long.MIN_VALUE;
        orderType = null;
        timeInForce = null;
        quantity = limitPrice = stopPrice = Decimal64Utils.NULL;
        trader = account = null;
        state = OrderState.UNACKNOWLEDGED;
        // Totals reset to ZERO while prices and quantity reset to NULL: nothing executed is a
        // known zero, a price not yet given is absent.
        totalExecutedQuantity = totalExecutedValue = totalCommission = Decimal64Utils.ZERO;
    }

    /** Takes identity and terms from the new request; the order is UNACKNOWLEDGED. */
    public void init(OrderNewRequest request, @Timestamp long submissionTime) {
        // Identity fields read later through firstOrder come from this copy, not from the caller's
        // request.
        firstOrder.copyFrom(request);
        // Converted to String so the stored id no longer depends on the request's CharSequence; it
        // also becomes the first entry of orderIds.
        orderId = request.getOrderId().toString();
        orderIds.add(orderId);
        destinationId = request.getDestinationId();
        currency = request.getCurrency();
        this.submissionTime = submissionTime;
        setTerms(request);
    }

    /**
     * Makes the terms of an accepted replace the working terms; the replace's id becomes the order
     * id. A replace without time in force, trader or account keeps the order's.
     */
    public void replace(OrderReplaceRequest request) {
        // Only the id and terms change. Source, symbol, side, destination and currency stay as
        // init set them, and firstOrder is left as received.
        orderId = request.getOrderId().toString();
        setTerms(request);
    }

    /**
     * Order type, quantity, limit and stop price and expire time are always overwritten, so a
     * replace that leaves one unset clears it. Example: stop price 99, then a replace with a NULL
     * stop price, leaves NULL. Time in force, trader and account are changed only when the request
     * has them.
     */
    private void setTerms(OrderEntryRequest request) {
        orderType = request.getOrderType();
        quantity = request.getQuantity();
        limitPrice = request.getLimitPrice();
        if (request.getTimeInForce() != null)
            timeInForce = request.getTimeInForce();
        stopPrice = request.getStopPrice();
        expireTime = request.getExpireTime();
        if (request.getTraderId() != null)
            trader = request.getTraderId().toString();
        if (request.getAccount() != null)
            account = request.getAccount().toString();
    }

    /** The new request as received. */
    public OrderNewRequest getFirstOrder() {
        // Returns the internal object itself, so its contents change when this order is reset and
        // reused.
        return firstOrder;
    }

    /** Replace requests sent and not yet answered, oldest first. */
    public ArrayList<MutableOrderReplaceRequest> getPendingReplaces() {
        // Live list, so callers add and remove replaces here directly.
        return pendingReplaces;
    }

    /** Every id the order was given (its new request's, then each replace's), oldest first. */
    public ArrayList<String> getOrderIds() {
        return orderIds;
    }

    public CharSequence getOrderId() {
        return orderId;
    }

    /** The venue's id of the order, from the last event that carried one. */
    public CharSequence getExternalOrderId() {
        return externalOrderId;
    }

    public void setExternalOrderId(String externalOrderId) {
        this.externalOrderId = externalOrderId;
    }

    /**
     * This and the other getters that read firstOrder return the values of the new request; a
     * replace never changes them.
     */
    public @Alphanumeric long getSourceId() {
        return firstOrder.getSourceId();
    }

    public @Alphanumeric long getDestinationId() {
        return destinationId;
    }

    public void setDestination(@Alphanumeric long destinationId) {
        this.destinationId = destinationId;
    }

    public @Alphanumeric long getCurrency() {
        return currency;
    }

    public void setCurrency(@Alphanumeric long currency) {
        this.currency = currency;
    }

    public @Timestamp long getSubmissionTime() {
        return submissionTime;
    }

    /** Settlement date of the last fill that carried one. */
    public @Timestamp long getSettlementDate() {
        return settlementDate;
    }

    public void setSettlementDate(@Timestamp long settlementDate) {
        this.settlementDate = settlementDate;
    }

    public CharSequence getSymbol() {
        return firstOrder.getSymbol();
    }

    public InstrumentType getInstrumentType() {
        return firstOrder.getInstrumentType();
    }

    public Side getSide() {
        return firstOrder.getSide();
    }

    public @Alphanumeric long getExchangeId() {
        return firstOrder.getExchangeId();
    }

    public CharSequence getTraderGroup() {
        return firstOrder.getTraderGroup();
    }

    public CharSequence getUserData() {
        return firstOrder.getUserData();
    }

    public CharSequence getModuleKey() {
        return firstOrder.getModuleKey();
    }

    public CharSequence getPortfolioKey() {
        return firstOrder.getPortfolioKey();
    }

    public CharSequence getParty() {
        return firstOrder.getParty();
    }

    public CharSequence getClearingBroker() {
        return firstOrder.getClearingBroker();
    }

    public CharSequence getClearingAccount() {
        return firstOrder.getClearingAccount();
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public TimeInForce getTimeInForce() {
        return timeInForce;
    }

    /** Quantity of the working terms. */
    public @Decimal long getWorkingQuantity() {
        return quantity;
    }

    public @Decimal long getLimitPrice() {
        return limitPrice;
    }

    public @Decimal long getStopPrice() {
        return stopPrice;
    }

    public @Timestamp long getExpireTime() {
        return expireTime;
    }

    public CharSequence getTrader() {
        return trader;
    }

    public CharSequence getAccount() {
        return account;
    }

    public OrderState getState() {
        return state;
    }

    public void setState(OrderState state) {
        this.state = state;
    }

    /**
     * Both this and isActive, like getRemainingQuantity, call state directly, so state must not be
     * set to null.
     */
    public boolean isFinal() {
        return state.isFinal();
    }

    public boolean isActive() {
        return !state.isFinal();
    }

    public @Decimal long getTotalExecutedQuantity() {
        return totalExecutedQuantity;
    }

    public @Decimal long getTotalExecutedValue() {
        return totalExecutedValue;
    }

    public @Decimal long getTotalCommission() {
        return totalCommission;
    }

    /**
     * Replaces the totals rather than adding to them, so callers pass cumulative values.
     * addCommission, by contrast, accumulates.
     */
    public void setExecuted(@Decimal long quantity, @Decimal long value) {
        this.totalExecutedQuantity = quantity;
        this.totalExecutedValue = value;
    }

    public void addCommission(@Decimal long commission) {
        this.totalCommission = Decimal64Utils.add(totalCommission, commission);
    }

    /** Executed value over executed quantity; NULL before the first fill. */
    public @Decimal long getAveragePrice() {
        // Only a positive executed quantity divides, so zero or less gives NULL instead of a
        // division by zero. Example: value 5050 over quantity 50 gives 101.
        return Decimal64Utils.isGreater(totalExecutedQuantity, Decimal64Utils.ZERO) ?
                Decimal64Utils.divide(totalExecutedValue, totalExecutedQuantity) : Decimal64Utils.NULL;
    }

    /** What is still open: working quantity less executed quantity, zero once final. */
    public @Decimal long getRemainingQuantity() {
        // Once final, the answer is ZERO whatever was executed. Otherwise the max with ZERO keeps
        // a replace below the filled amount from going negative. Example: working 100 with 30
        // executed gives 70; replaced down to 20 after 30 executed gives 0, not −10.
        return state.isFinal() ? Decimal64Utils.ZERO :
                Decimal64Utils.max(Decimal64Utils.ZERO, Decimal64Utils.subtract(quantity, totalExecutedQuantity));
    }

    @Override
    public String toString() {
        // Source and destination are decoded from their alphanumeric ids, and quantities are
        // printed through Decimal64Utils, giving the form Order(source:orderId -> destination side
        // quantity symbol state executed quantity).
        return "Order(" + AlphanumericCodec.decode(getSourceId()) + ':' + orderId + " -> " + AlphanumericCodec.decode(destinationId) +
                ' ' + getSide() + ' ' + Decimal64Utils.toString(quantity) + ' ' + getSymbol() + ' ' + state +
                " executed " + Decimal64Utils.toString(totalExecutedQuantity) + ')';
    }
}
