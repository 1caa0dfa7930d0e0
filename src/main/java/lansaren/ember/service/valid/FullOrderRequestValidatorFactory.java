package lansaren.ember.service.valid;

import lansaren.ember.service.data.Order;

/**
 * Bean of validation settings (defaults as in ValidationSettings.makeWithDefault) from which a
 * subclass builds its validator.
 */
public abstract class FullOrderRequestValidatorFactory<O extends Order> {

    /**
     * These mirror the ValidationSettings constructor arguments, and their defaults match
     * makeWithDefault. A subclass passes them to create().
     */
    protected boolean allowCancelOfFinalOrders = false;
    protected boolean allowFastCancel = true;
    protected boolean allowFastReplace = false;
    protected long    maxOrderRequestTimeDifference = 0;
    protected boolean pricesMustBePositive = true;
    protected int     maxPendingReplaceCount = 1;
    protected boolean allowReplaceTrader = false;
    protected boolean allowReplaceUserData = false;

    public abstract FullOrderRequestValidator<O> create();
}
