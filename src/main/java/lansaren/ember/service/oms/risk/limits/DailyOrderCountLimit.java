/*
 * Counts new order requests since the last daily reset and reports a breach once the count passes
 * the configured maximum. A negative maximum, which is the default, means unlimited. The limit
 * comes from the constructor, the setter, or RiskLimits under MaxDailyOrderCount.
 */
package lansaren.ember.service.oms.risk.limits;

import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.service.oms.risk.api.AbstractRiskRule;
import lansaren.ember.service.oms.risk.api.DailyRiskRule;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;

import javax.annotation.Nonnull;

import org.jetbrains.annotations.NotNull;

/**
 * Limits the cumulative number of orders submitted to the trading system per day.
 */
public class DailyOrderCountLimit extends AbstractRiskRule implements DailyRiskRule {

    /**
     * Any negative value turns the check off; -1 is the value used.
     */
    private static final int        UNLIMITED = -1;
    private int                     maxDailyOrderCount = UNLIMITED;
    private int                     dailyOrderCount;

    public DailyOrderCountLimit() {
        this(UNLIMITED);
    }

    public DailyOrderCountLimit(int maxDailyOrderCount) {
        super("Daily Order Count Limit");
        setMaxDailyOrderCount(maxDailyOrderCount);
    }

    @Override
    public final void setLimits(RiskLimits riskLimits) {
        setMaxDailyOrderCount(riskLimits == null ? UNLIMITED : riskLimits.getIntLimit("MaxDailyOrderCount", UNLIMITED));
    }

    public final int getMaxDailyOrderCount() {
        return maxDailyOrderCount;
    }

    public final void setMaxDailyOrderCount(int maxDailyOrderCount) {
        this.maxDailyOrderCount = maxDailyOrderCount;
    }

    public final void onNewOrderRequest(@NotNull RiskOrder orderState, @Nonnull OrderNewRequest request, RiskObserver observer) {
        // The count rises before the observer check, so requests seen without an observer still
        // use up the daily allowance.
        dailyOrderCount++;
        // Example: a limit of 2 lets the first two orders through, and on the third 2 < 3 gives a
        // breach. A limit of 0 breaches from the first order.
        if (observer != null && maxDailyOrderCount >= 0 && maxDailyOrderCount < dailyOrderCount)
            observer.onBreach(getProjectionPath(), "MaxDailyOrderCount", LansarenRiskCodes.MAX_ORDER_COUNT.ordinal(), formatOrderCountBreachedMessage());
    }

    @Override
    public void onDailyReset() {
        // Only the count is cleared; the limit stays.
        dailyOrderCount = 0;
    }

    private CharSequence formatOrderCountBreachedMessage() {
        return getCleanBuffer().
                append("Daily number of orders ").append(dailyOrderCount).
                append(" exceeds limit ").append(maxDailyOrderCount);
    }
}
