/*
 * Reports orders that stay UNACKNOWLEDGED longer than a configured duration. Each new-order
 * request registers the order's submission time with the TimeoutRiskRule base class, and leaving
 * UNACKNOWLEDGED removes that time. When the base class hands onTimeout an expired time range, the
 * message names an unacknowledged active order submitted in that range, or otherwise just the
 * range. The breach is then sent to the observer.
 */
package lansaren.ember.service.oms.risk.limits;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class OrderAckTimeoutRiskRule extends TimeoutRiskRule {

    public OrderAckTimeoutRiskRule(final RiskManagerContext context) {
        super("Order ACK timeout", context);
    }

    @Override
    public void setLimits(@Nullable final RiskLimits riskLimits) {
        // A null RiskLimits or a missing OrderAckTimeout value passes a null timeout to
        // setTimeout.
        setTimeout(riskLimits == null ? null : riskLimits.getDurationLimit(LimitDefinitions.OrderAckTimeout, null));
    }

    @Override
    protected void onTimeout(@Timestamp long rangeStart, @Timestamp long rangeEnd, @Nonnull final RiskObserver observer) {
        final AsciiStringBuilder message = getCleanBuffer();
        message.append("Order acknowledgement timeout for order ");

        // If no matching active order is found, the text after "for order " gives the time range
        // instead.
        if (!locateOrder(rangeStart, rangeEnd, message))
            message.append("submitted between ").appendTime(rangeStart).append(" and ").appendTime(rangeEnd).append(" UTC");

        observer.onBreach(getProjectionPath(), LimitDefinitions.OrderAckTimeout, LansarenRiskCodes.ORDER_ACK_TIMEOUT.ordinal(), message);
    }

    private boolean locateOrder(@Timestamp long rangeStart, @Timestamp long rangeEnd, final AsciiStringBuilder message) {
        // The callback accepts an order only if its submission time lies within the inclusive
        // range and it is still UNACKNOWLEDGED. An order submitted exactly at rangeEnd matches.
        // For a match it appends the order id and submission time, and the boolean result of
        // iterateActiveOrders is taken as "found".
        return container.iterateActiveOrders((order, cookie) -> {
            final long submissionTime = order.getSubmissionTime();

            if (rangeStart <= submissionTime && submissionTime <= rangeEnd && order.getState() == OrderState.UNACKNOWLEDGED) {
                appendOrderId(order, message);
                message.append(" submitted at ").appendTimestamp(submissionTime);
                return true;
            }

            return false;
        }, null);
    }

    public void onNewOrderRequest(RiskOrder order, OrderNewRequest request, @Nullable RiskObserver observer) {
        // Timestamps are registered only when an observer is present. If addTimestamp returns
        // false, the timeout is reported at once, using the current context clock time.
        if (observer != null && !addTimestamp(order.getSubmissionTime()))
            notifyAboutTimeout(container.getClock().time(), observer);
    }

    public void onOrderEvent(RiskOrder order, OrderEvent event, OrderState previousState, @Nullable RiskObserver observer) {
        // Removes the timestamp only on a transition out of UNACKNOWLEDGED, using the same
        // submission time that was registered. Like the add, this only happens with an observer.
        if (observer != null && previousState == OrderState.UNACKNOWLEDGED && order.getState() != OrderState.UNACKNOWLEDGED)
            removeTimestamp(order.getSubmissionTime());
    }
}
