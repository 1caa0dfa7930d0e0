/*
 * Watches order lifetimes with the OrderLifetimeAlert duration, using the tracking in
 * AbstractOrderLifetimeRiskRule. When a range expires it writes an ERROR log line naming the order
 * or the time range instead of reporting a breach.
 */
package lansaren.ember.service.oms.risk.limits;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.gflog.LogLevel;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public class OrderLifetimeAlertRiskRule extends AbstractOrderLifetimeRiskRule {

    private static final Log LOG = LogFactory.getLog(OrderLifetimeAlertRiskRule.class);

    public OrderLifetimeAlertRiskRule(final RiskManagerContext context) {
        super("Order lifetime alert", context);
    }

    @Override
    public void setLimits(@Nullable final RiskLimits riskLimits) {
        // A null RiskLimits or a missing OrderLifetimeAlert value gives a null timeout.
        setTimeout(riskLimits == null ? null : riskLimits.getDurationLimit(LimitDefinitions.OrderLifetimeAlert, null));
    }

    @Override
    protected void onTimeout(long rangeStart, long rangeEnd, @NotNull RiskObserver observer) {
        final AsciiStringBuilder message = getCleanBuffer();
        message.append("Order lifetime timeout for order ");

        // locateOrder comes from the base class; when it returns false, the submission time range
        // completes the message.
        if (!locateOrder(rangeStart, rangeEnd, message))
            message.append("submitted between ").appendTime(rangeStart).append(" and ").appendTime(rangeEnd).append(" UTC");

        // The observer is not used here, so this rule never reports a breach; the only effect is
        // the log entry.
        LOG.log(LogLevel.ERROR).append(message).commit();
    }
}
