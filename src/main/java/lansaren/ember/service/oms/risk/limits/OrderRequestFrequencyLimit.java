/*
 * Limits how many order requests may arrive within a time interval. New, replace and cancel
 * requests all feed the same AbstractFrequencyChecker counter, each timed by the context clock
 * when it arrives. When the base class detects a breach, it is reported under MaxRequestFrequency
 * with a message giving the limit and the period.
 */
package lansaren.ember.service.oms.risk.limits;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class OrderRequestFrequencyLimit extends AbstractFrequencyChecker {
    /**
     * Taken from the context once, at construction; if it is null, every request is ignored by
     * this rule.
     */
    private EpochClock clock;

    public OrderRequestFrequencyLimit(final RiskManagerContext container, final Duration timeInterval) {
        this(container, -1, timeInterval);
    }

    public OrderRequestFrequencyLimit(final RiskManagerContext container, final int maxRequestsPerPeriod, final Duration timeInterval) {
        super("Order Request Frequency Limit", maxRequestsPerPeriod, timeInterval);
        this.clock = container.getClock();
    }

    @Override
    public void setLimits(RiskLimits riskLimits) {
        // A null RiskLimits or a missing MaxRequestFrequency value gives -1, the same default the
        // two-argument constructor uses.
        setMaxNumberOfSignals(riskLimits == null ? -1 : riskLimits.getIntLimit(LimitDefinitions.MaxRequestFrequency, -1));
    }

    public void onNewOrderRequest(RiskOrder order, OrderNewRequest request, RiskObserver observer) {
        // All three request handlers feed one counter, so a new, a replace and a cancel in the
        // same period count as three signals.
        if (clock != null)
            filter(clock.time(), observer);
    }

    public void onReplaceOrderRequest(@Nonnull final RiskOrder order, @Nonnull final OrderReplaceRequest request, @Nullable final RiskObserver observer) {
        if (clock != null)
            filter(clock.time(), observer);
    }

    public void onCancelOrderRequest(@Nonnull final RiskOrder order, @Nonnull final OrderCancelRequest request, @Nullable final RiskObserver observer) {
        if (clock != null)
            filter(clock.time(), observer);
    }

    @Override
    protected void onFrequencyLimitBreach(RiskObserver observer) {
        // Uses the same breach path as the reject limit, but with the request-frequency name and
        // code.
        observer.onBreach(
            getProjectionPath(),
            LimitDefinitions.MaxRequestFrequency,
            LansarenRiskCodes.MAX_ORDER_REQUEST_FREQUENCY.ordinal(),
            formatMessage()
        );
    }

    private CharSequence formatMessage() {
        // The period is printed in whole seconds from milliseconds, so an interval under one
        // second prints "0 sec".
        return getCleanBuffer()
                .append("Requests are submitted too often (more than ")
                .append(getMaxNumberOfSignals())
                .append(" in ")
                .append(TimeUnit.MILLISECONDS.toSeconds(getTimePeriod()))
                .append(" sec)");
    }
}
