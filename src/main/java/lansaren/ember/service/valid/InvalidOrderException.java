/*
 * Every reason for a refusal is one preallocated instance, created once when the class loads and
 * rethrown each time. Callers can therefore tell reasons apart by identity, or by message. The
 * private constructor keeps the set of reasons fixed to the constants declared here. Each constant
 * pairs a group code, read through getRejectCode, with a message. Several reasons share one code,
 * so the code names the group and not the single reason.
 */
package lansaren.ember.service.valid;

import lansaren.ember.service.op.RequestRejectException;

/**
 * Shared reasons for refusing an order request. The reject code groups them: 1 instrument,
 * 2 destination, 3 field values, 4 order state, 5 order lists, 11 order ids.
 */
public final class InvalidOrderException extends RequestRejectException {

    /**
     * Code 1 covers problems with the instrument the order names.
     */
    public static final InvalidOrderException UNKNOWN_INSTRUMENT = new InvalidOrderException(1, "Unknown instrument");
    public static final InvalidOrderException INSTRUMENT_TYPE_MISMATCH = new InvalidOrderException(1, "Instrument type does not match");
    public static final InvalidOrderException MISSING_ORDER_CURRENCY = new InvalidOrderException(1, "Order currency is not defined");
    /**
     * Code 2 covers the destination, whether it is missing or not known.
     */
    public static final InvalidOrderException NO_DESTINATION = new InvalidOrderException(2, "Destination is not specified");
    public static final InvalidOrderException UNKNOWN_DESTINATION = new InvalidOrderException(2, "Unknown destination");

    /**
     * Code 3 is the largest group: all values that FullOrderRequestValidator finds wrong in the
     * request fields themselves.
     */
    public static final InvalidOrderException MISSING_SYMBOL = new InvalidOrderException(3, "Symbol is not specified");
    public static final InvalidOrderException MISSING_SIDE = new InvalidOrderException(3, "Side is not specified");
    public static final InvalidOrderException MISSING_ORDER_TYPE = new InvalidOrderException(3, "Order type is not specified");
    public static final InvalidOrderException INVALID_QUANTITY = new InvalidOrderException(3, "Quantity must be positive");
    public static final InvalidOrderException INVALID_DISPLAY_QUANTITY = new InvalidOrderException(3, "Display quantity must be between 0 and quantity");
    public static final InvalidOrderException INVALID_MIN_QUANTITY = new InvalidOrderException(3, "Min quantity must be between 0 and quantity");
    public static final InvalidOrderException MISSING_LIMIT_PRICE = new InvalidOrderException(3, "Limit price is required by the order type");
    public static final InvalidOrderException MISSING_STOP_PRICE = new InvalidOrderException(3, "Stop price is required by the order type");
    public static final InvalidOrderException NON_POSITIVE_PRICE = new InvalidOrderException(3, "Price must be positive");
    /**
     * Raised only when the time in force is GOOD_TILL_DATE and the expire time is the unset
     * marker.
     */
    public static final InvalidOrderException MISSING_EXPIRE_TIME = new InvalidOrderException(3, "Expire time is required by GOOD_TILL_DATE");
    public static final InvalidOrderException EXPIRE_TIME_IN_PAST = new InvalidOrderException(3, "Expire time is in the past");
    /**
     * Raised only outside bootstrap, and only when the time difference setting is above zero.
     */
    public static final InvalidOrderException STALE_REQUEST = new InvalidOrderException(3, "Request timestamp is too far from engine time");
    /**
     * The symbol, side and trader change reasons come only from replace requests that name a value
     * different from the order's own.
     */
    public static final InvalidOrderException SYMBOL_CHANGE = new InvalidOrderException(3, "Symbol cannot be modified");
    public static final InvalidOrderException SIDE_CHANGE = new InvalidOrderException(3, "Side cannot be modified");
    public static final InvalidOrderException TRADER_CHANGE = new InvalidOrderException(3, "Trader cannot be modified");
    /**
     * This one depends on the order's executed quantity, yet it shares code 3 with the field
     * checks.
     */
    public static final InvalidOrderException QUANTITY_BELOW_EXECUTED = new InvalidOrderException(3, "Quantity is below executed quantity");

    /**
     * Code 4 covers the state of the order. ORDER_IS_FINAL is thrown for every replace of a final
     * order, but for a cancel only while cancels of final orders are switched off.
     */
    public static final InvalidOrderException ORDER_IS_FINAL = new InvalidOrderException(4, "Order is already final");
    public static final InvalidOrderException FAST_CANCEL = new InvalidOrderException(4, "Cancel of an unacknowledged order is not allowed");
    public static final InvalidOrderException FAST_REPLACE = new InvalidOrderException(4, "Replace of an unacknowledged order is not allowed");
    public static final InvalidOrderException TOO_MANY_PENDING_REPLACES = new InvalidOrderException(4, "Too many pending replace requests");

    /**
     * Code 5 covers order lists as a whole, where one order can cause the whole list to be
     * refused.
     */
    public static final InvalidOrderException LIST_ORDERS_DIFFERENT_DESTINATION = new InvalidOrderException(5, "List orders go to different destinations");
    public static final InvalidOrderException LIST_ORDERS_REJECT = new InvalidOrderException(5, "Another order of the list is rejected");

    /**
     * Code 11 covers order ids, whether missing, unknown or reused.
     */
    public static final InvalidOrderException MISSING_ORDER_ID = new InvalidOrderException(11, "Order id is not specified");
    public static final InvalidOrderException INVALID_ORIGINAL_ORDER_ID = new InvalidOrderException(11, "Original order id is not specified");
    public static final InvalidOrderException UNKNOWN_ORDER_ID = new InvalidOrderException(11, "Unknown order id");
    public static final InvalidOrderException DUPLICATE_ORDER_ID = new InvalidOrderException(11, "Duplicate order id");
    public static final InvalidOrderException DUPLICATE_MODIFY_ORDER_ID = new InvalidOrderException(11, "Duplicate order id of modify request");

    /**
     * The code is only stored; the constructor does no range check on it.
     */
    private final int rejectCode;

    private InvalidOrderException(int rejectCode, String message) {
        super(message);
        this.rejectCode = rejectCode;
    }

    public int getRejectCode() {
        return rejectCode;
    }
}
