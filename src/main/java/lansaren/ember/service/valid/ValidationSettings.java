package lansaren.ember.service.valid;

/**
 * Switches of the order request validator. maxOrderRequestTimeDifference is in milliseconds; 0 or
 * less turns the request timestamp check off.
 */
public class ValidationSettings {

    private final boolean allowCancelOfFinalOrders;
    private final boolean allowFastCancel;
    private final boolean allowFastReplace;
    private final long    maxOrderRequestTimeDifference;
    private final boolean pricesMustBePositive;
    private final int     maxPendingReplaceCount;
    private final boolean allowReplaceTrader;
    private final boolean allowReplaceUserData;

    /**
     * The arguments are positional and several share a type, so swapping two booleans compiles
     * silently. makeWithDefault and all callers must keep this order.
     */
    public ValidationSettings(boolean allowCancelOfFinalOrders, boolean allowFastCancel, boolean allowFastReplace,
                              long maxOrderRequestTimeDifference, boolean pricesMustBePositive, int maxPendingReplaceCount,
                              boolean allowReplaceTrader, boolean allowReplaceUserData) {
        this.allowCancelOfFinalOrders = allowCancelOfFinalOrders;
        this.allowFastCancel = allowFastCancel;
        this.allowFastReplace = allowFastReplace;
        this.maxOrderRequestTimeDifference = maxOrderRequestTimeDifference;
        this.pricesMustBePositive = pricesMustBePositive;
        // This is compared with >= against the current pending replaces: 1 allows a replace only
        // while none is pending, and 0 refuses every replace.
        this.maxPendingReplaceCount = maxPendingReplaceCount;
        this.allowReplaceTrader = allowReplaceTrader;
        this.allowReplaceUserData = allowReplaceUserData;
    }

    /**
     * Defaults: cancels of final orders and replaces of unacknowledged orders are refused, cancels of
     * unacknowledged orders pass, no timestamp check, prices must be positive, one pending replace,
     * trader and user data cannot be replaced.
     */
    public static ValidationSettings makeWithDefault() {
        // The order here is final-cancel, fast-cancel, fast-replace, time difference, positive
        // prices, pending count, trader, user data.
        return new ValidationSettings(false, true, false, 0, true, 1, false, false);
    }

    public boolean isAllowCancelOfFinalOrders() {
        return allowCancelOfFinalOrders;
    }

    public boolean isAllowFastCancel() {
        return allowFastCancel;
    }

    public boolean isAllowFastReplace() {
        return allowFastReplace;
    }

    public long getMaxOrderRequestTimeDifference() {
        return maxOrderRequestTimeDifference;
    }

    public boolean isPricesMustBePositive() {
        return pricesMustBePositive;
    }

    public int getMaxPendingReplaceCount() {
        return maxPendingReplaceCount;
    }

    public boolean isAllowReplaceTrader() {
        return allowReplaceTrader;
    }

    public boolean isAllowReplaceUserData() {
        return allowReplaceUserData;
    }
}
