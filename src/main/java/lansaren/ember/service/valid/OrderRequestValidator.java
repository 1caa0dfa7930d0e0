package lansaren.ember.service.valid;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.service.data.Order;

/**
 * Checks order requests against the order of record; each check throws a RequestRejectException
 * (usually an InvalidOrderException). bootstrap is true while requests are replayed, when checks
 * against the current time are skipped.
 */
public interface OrderRequestValidator<O extends Order> {

    /**
     * Returns normally when the request passes. The first failed check throws, so the checks after
     * it do not run.
     */
    void validateSubmit(O order, OrderNewRequest request, boolean bootstrap, EpochClock clock);

    void validateReplace(O order, OrderReplaceRequest request, boolean bootstrap, EpochClock clock);

    void validateCancel(O order, OrderCancelRequest request, boolean bootstrap, EpochClock clock);

    /**
     * These two report the settings switches of the same names.
     */
    boolean isTraderReplaceAllowed();

    boolean isUserDataReplaceAllowed();
}
