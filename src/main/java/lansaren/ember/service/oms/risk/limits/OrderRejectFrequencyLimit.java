/*
 * Limits how many order rejections may occur within a time interval, using the counting in
 * AbstractFrequencyChecker. Each OrderRejectEvent is passed to filter with its own timestamp, and
 * the base class calls onFrequencyLimitBreach when the limit is exceeded. Rejections that arrive
 * while the parent group has halted trading are not counted.
 */
package lansaren.ember.service.oms.risk.limits;

import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;
import lansaren.ember.service.oms.risk.api.RiskRuleGroup;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

public final class OrderRejectFrequencyLimit extends AbstractFrequencyChecker {

    public OrderRejectFrequencyLimit(final Duration timeInterval) {
        // -1 for the maximum matches the setLimits fallback when no MaxRejectFrequency value is
        // configured.
        this(-1, timeInterval);
    }

    public OrderRejectFrequencyLimit(final int maxOrdersPerPeriod, final Duration timeInterval) {
        super("Order Rejection Frequency Limit", maxOrdersPerPeriod, timeInterval);
    }

    @Override
    public void setLimits(RiskLimits riskLimits) {
        setMaxNumberOfSignals(riskLimits == null ? -1 : riskLimits.getIntLimit(LimitDefinitions.MaxRejectFrequency, -1));
    }

    public void onOrderEvent(final RiskOrder orderState, final OrderEvent event, final OrderState previousState, final RiskObserver observer) {
        // Only reject events count, and they are timed by the event's timestamp rather than a
        // clock. While trading is halted they are skipped entirely.
        if (!isTradingHalted() && event instanceof OrderRejectEvent)
            filter(event.getTimestamp(), observer);
    }

    private boolean isTradingHalted() {
        // A rule without a parent group is treated as not halted.
        final RiskRuleGroup parent = getParentGroup();
        return parent != null && parent.isTradingHalted();
    }

    @Override
    protected void onFrequencyLimitBreach(RiskObserver observer) {
        observer.onBreach(
            getProjectionPath(),
            LimitDefinitions.MaxRejectFrequency,
            LansarenRiskCodes.MAX_ORDER_REJECT_FREQUENCY.ordinal(),
            formatMessage()
        );
    }

    private CharSequence formatMessage() {
        // getTimePeriod is read as milliseconds and cut down to whole seconds: 1500 ms prints "1
        // sec" and 500 ms prints "0 sec".
        return getCleanBuffer()
                .append("Orders are rejected too often (more than ")
                .append(getMaxNumberOfSignals())
                .append(" in ")
                .append(TimeUnit.MILLISECONDS.toSeconds(getTimePeriod()))
                .append(" sec)");
    }
}
