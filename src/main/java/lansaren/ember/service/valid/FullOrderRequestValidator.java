/*
 * Checks new, replace and cancel requests against the order they target and throws one of the
 * shared InvalidOrderException constants at the first check that fails, so the order of checks
 * decides which reason a caller sees. Submit and replace first run their own identity and state
 * checks, then share validateTerms for the field values. Replace then compares the quantity with
 * what has already been executed. Cancel never looks at field values or the clock. The only state
 * is the ValidationSettings given at construction, read on every call, so one instance can serve
 * every order.
 */
package lansaren.ember.service.valid;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.service.data.Order;
import lansaren.ember.service.data.OrderState;

/**
 * Field and state checks of order requests, switched by ValidationSettings.
 * New and replace: order type given, quantity positive, display and min quantity within
 * [0, quantity], limit price for limit types, stop price for stop types, prices positive (if set),
 * expire time for GOOD_TILL_DATE and not past, request timestamp near engine time (if set).
 * New also needs symbol and side. Replace: order not final, not unacknowledged (unless fast replace),
 * fewer pending replaces than the maximum, same symbol and side, same trader (unless allowed),
 * quantity not below executed. Cancel: order not final (unless allowed), not unacknowledged
 * (unless fast cancel).
 */
public class FullOrderRequestValidator<O extends Order> implements OrderRequestValidator<O> {

    /**
     * The shown ValidationSettings has only final fields, so the switches stay fixed for the life
     * of this validator.
     */
    private final ValidationSettings settings;

    public FullOrderRequestValidator(ValidationSettings settings) {
        this.settings = settings;
    }

    @Override
    public void validateSubmit(O order, OrderNewRequest request, boolean bootstrap, EpochClock clock) {
        // A null symbol and an empty one are both refused with the same reason.
        if (CharSequenceUtil.isEmptyOrNull(request.getSymbol()))
            throw InvalidOrderException.MISSING_SYMBOL;
        if (request.getSide() == null)
            throw InvalidOrderException.MISSING_SIDE;
        validateTerms(request, bootstrap, clock);
    }

    @Override
    public void validateReplace(O order, OrderReplaceRequest request, boolean bootstrap, EpochClock clock) {
        // This comes first, so a final order is reported as final even when the request has other
        // faults.
        if (order.isFinal())
            throw InvalidOrderException.ORDER_IS_FINAL;
        if (order.getState() == OrderState.UNACKNOWLEDGED && !settings.isAllowFastReplace())
            throw InvalidOrderException.FAST_REPLACE;
        // The count of pending replaces must stay below the maximum. With the default maximum of
        // 1, one pending replace already blocks a second one (size 1 >= 1).
        if (order.getPendingReplaces().size() >= settings.getMaxPendingReplaceCount())
            throw InvalidOrderException.TOO_MANY_PENDING_REPLACES;
        // A null symbol or side in a replace means it is left as it was and passes. Only a given
        // value that differs from the order is refused.
        if (request.getSymbol() != null && !CharSequenceUtil.equals(request.getSymbol(), order.getSymbol()))
            throw InvalidOrderException.SYMBOL_CHANGE;
        if (request.getSide() != null && request.getSide() != order.getSide())
            throw InvalidOrderException.SIDE_CHANGE;
        // The trader is compared only when trader replace is switched off, and then only if the
        // request names a trader.
        if (!settings.isAllowReplaceTrader() && request.getTraderId() != null && !CharSequenceUtil.equals(request.getTraderId(), order.getTrader()))
            throw InvalidOrderException.TRADER_CHANGE;
        validateTerms(request, bootstrap, clock);
        // This runs after validateTerms, so the quantity here is already known to be positive.
        // Example: executed 40, new quantity 30 is refused, while a new quantity of 40 passes.
        if (Decimal64Utils.isLess(request.getQuantity(), order.getTotalExecutedQuantity()))
            throw InvalidOrderException.QUANTITY_BELOW_EXECUTED;
    }

    @Override
    public void validateCancel(O order, OrderCancelRequest request, boolean bootstrap, EpochClock clock) {
        // A cancel carries no order terms, so none of the field or clock checks run for it.
        if (order.isFinal() && !settings.isAllowCancelOfFinalOrders())
            throw InvalidOrderException.ORDER_IS_FINAL;
        if (order.getState() == OrderState.UNACKNOWLEDGED && !settings.isAllowFastCancel())
            throw InvalidOrderException.FAST_CANCEL;
    }

    /**
     * Checks run in a fixed order and the first failure is thrown. When bootstrap is true the
     * clock is not read at all, so replayed requests are not judged against the current time.
     */
    private void validateTerms(OrderEntryRequest request, boolean bootstrap, EpochClock clock) {
        OrderType orderType = request.getOrderType();
        // Prices and quantities are Decimal64 values packed in longs. An unset price is NaN, which
        // is how the checks below tell a missing value from a given one.
        @Decimal long quantity = request.getQuantity(), limitPrice = request.getLimitPrice(), stopPrice = request.getStopPrice();
        @Timestamp long expireTime = request.getExpireTime();
        if (orderType == null)
            throw InvalidOrderException.MISSING_ORDER_TYPE;
        // A NaN quantity also fails here, because isGreater does not hold for NaN.
        if (!Decimal64Utils.isGreater(quantity, Decimal64Utils.ZERO))
            throw InvalidOrderException.INVALID_QUANTITY;
        // Both bounds are inclusive and an unset (NaN) value passes. Example: with quantity 100, a
        // display quantity of 0 or 100 passes and 150 is refused.
        if (outside(request.getDisplayQuantity(), quantity))
            throw InvalidOrderException.INVALID_DISPLAY_QUANTITY;
        if (outside(request.getMinQuantity(), quantity))
            throw InvalidOrderException.INVALID_MIN_QUANTITY;
        // STOP_LIMIT appears in both lists, so it needs a limit price and a stop price.
        if (Decimal64Utils.isNaN(limitPrice) && (orderType == OrderType.LIMIT || orderType == OrderType.STOP_LIMIT ||
                orderType == OrderType.LIMIT_ON_CLOSE || orderType == OrderType.LIMIT_OR_BETTER))
            throw InvalidOrderException.MISSING_LIMIT_PRICE;
        if (Decimal64Utils.isNaN(stopPrice) && (orderType == OrderType.STOP || orderType == OrderType.STOP_LIMIT))
            throw InvalidOrderException.MISSING_STOP_PRICE;
        // Only prices that are set are checked, and zero counts as not positive.
        if (settings.isPricesMustBePositive() && (notPositive(limitPrice) || notPositive(stopPrice)))
            throw InvalidOrderException.NON_POSITIVE_PRICE;
        // Long.MIN_VALUE marks an unset time, both for the expire time and for the request
        // timestamp.
        if (request.getTimeInForce() == TimeInForce.GOOD_TILL_DATE && expireTime == Long.MIN_VALUE)
            throw InvalidOrderException.MISSING_EXPIRE_TIME;
        if (!bootstrap) {
            long now = clock.time();
            // This applies to any time in force that carries an expire time. An expire time equal
            // to now already counts as past.
            if (expireTime != Long.MIN_VALUE && expireTime <= now)
                throw InvalidOrderException.EXPIRE_TIME_IN_PAST;
            long maxDifference = settings.getMaxOrderRequestTimeDifference();
            // The gap is measured in both directions. Example: with a maximum of 500, now 10_000
            // and a timestamp of 9_400, the gap is 600 and the request is refused; a timestamp of
            // 10_400 gives 400 and passes.
            if (maxDifference > 0 && request.getTimestamp() != Long.MIN_VALUE && Math.abs(now - request.getTimestamp()) > maxDifference)
                throw InvalidOrderException.STALE_REQUEST;
        }
    }

    /** A given value below zero or above the quantity. */
    private static boolean outside(@Decimal long value, @Decimal long quantity) {
        return !Decimal64Utils.isNaN(value) && (Decimal64Utils.isLess(value, Decimal64Utils.ZERO) || Decimal64Utils.isGreater(value, quantity));
    }

    private static boolean notPositive(@Decimal long price) {
        // A NaN price returns false, so an unset price never counts as not positive.
        return !Decimal64Utils.isNaN(price) && !Decimal64Utils.isGreater(price, Decimal64Utils.ZERO);
    }

    /**
     * Passes the settings flags through to callers that hold only the validator.
     */
    @Override
    public boolean isTraderReplaceAllowed() {
        return settings.isAllowReplaceTrader();
    }

    @Override
    public boolean isUserDataReplaceAllowed() {
        return settings.isAllowReplaceUserData();
    }
}
