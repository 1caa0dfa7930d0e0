/*
 * Enforces the maximum order lifetime from OrderLifetimeTimeout, using the tracking in
 * AbstractOrderLifetimeRiskRule. When the base class reports an expired range, it builds a message
 * naming the order or the time range and reports a breach to the observer.
 */
package lansaren.ember.service.oms.risk.limits;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;
import lansaren.ember.service.oms.risk.api.RiskObserver;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class OrderLifetimeTimeoutRiskRule extends AbstractOrderLifetimeRiskRule {

    public OrderLifetimeTimeoutRiskRule(final RiskManagerContext context) {
        super("Order lifetime timeout", context);
    }

    @Override
    public void setLimits(@Nullable final RiskLimits riskLimits) {
        // A null RiskLimits or a missing OrderLifetimeTimeout value gives a null timeout.
        setTimeout(riskLimits == null ? null : riskLimits.getDurationLimit(LimitDefinitions.OrderLifetimeTimeout, null));
    }

    @Override
    protected void onTimeout(@Timestamp long rangeStart, @Timestamp long rangeEnd, @Nonnull final RiskObserver observer) {
        final AsciiStringBuilder message = getCleanBuffer();
        message.append("Order lifetime timeout for order ");

        // When no order is located, the message falls back to the submission time range.
        if (!locateOrder(rangeStart, rangeEnd, message))
            message.append("submitted between ").appendTime(rangeStart).append(" and ").appendTime(rangeEnd).append(" UTC");

        // The breach is reported under the OrderLifetimeTimeout limit name, with the ordinal of
        // ORDER_ACK_TIMEOUT as its code.
        observer.onBreach(getProjectionPath(), LimitDefinitions.OrderLifetimeTimeout, LansarenRiskCodes.ORDER_ACK_TIMEOUT.ordinal(), message);
    }
}
