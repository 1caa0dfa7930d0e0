/*
 * Counts new, replace and cancel requests since the last daily reset. A breach is reported when a
 * new or replace request pushes the count past the maximum. Cancels add to the count but are never
 * refused by this rule. A negative maximum, which is the default, means unlimited, and RiskLimits
 * supplies it under MaxDailyRequestCount.
 */
package lansaren.ember.service.oms.risk.limits;

import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.service.oms.risk.api.AbstractRiskRule;
import lansaren.ember.service.oms.risk.api.DailyRiskRule;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;

import javax.annotation.Nonnull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Limits the cumulative number of requests sent to the trading system per day. All order entry requests are counted.
 */
public class DailyRequestCountLimit extends AbstractRiskRule implements DailyRiskRule {

    private static final int        UNLIMITED = -1;
    private int                     maxDailyRequestCount = UNLIMITED;
    private int                     dailyRequestCount;

    public DailyRequestCountLimit() {
        this(UNLIMITED);
    }

    public DailyRequestCountLimit(int maxDailyRequestCount) {
        super("Daily Request Count Limit");
        setMaxDailyRequestCount(maxDailyRequestCount);
    }

    @Override
    public final void setLimits(RiskLimits riskLimits) {
        // A null limits object or a missing entry puts the rule back to unlimited.
        setMaxDailyRequestCount(riskLimits == null ? UNLIMITED : riskLimits.getIntLimit("MaxDailyRequestCount", UNLIMITED));
    }
    
    public final int getMaxDailyRequestCount() {
        return maxDailyRequestCount;
    }

    public final void setMaxDailyRequestCount(int maxDailyRequestCount) {
        this.maxDailyRequestCount = maxDailyRequestCount;
    }

    public final void onNewOrderRequest(@NotNull RiskOrder orderState, @Nonnull OrderNewRequest request, RiskObserver observer) {
        onOrderEntryRequest(observer);
    }

    public void onReplaceOrderRequest(@NotNull RiskOrder order, @NotNull OrderReplaceRequest request, @Nullable RiskObserver observer) {
        onOrderEntryRequest(observer);
    }

    private void onOrderEntryRequest(RiskObserver observer) {
        // Incremented even without an observer, so every request seen counts toward the day.
        dailyRequestCount++;
        // Example: with a limit of 3, the requests new, cancel, replace, new give counts 1, 2, 3,
        // 4. Only the last new request breaches, since 3 < 4.
        if (observer != null && maxDailyRequestCount >= 0 && maxDailyRequestCount < dailyRequestCount)
            observer.onBreach(getProjectionPath(), "MaxDailyRequestCount", LansarenRiskCodes.MAX_REQUEST_COUNT.ordinal(), formatRequestCountBreachedMessage());
    }

    public void onCancelOrderRequest(@NotNull RiskOrder order, @NotNull OrderCancelRequest request, @Nullable RiskObserver observer) {
        // There is no breach check here, so a cancel is never refused. It still raises the count,
        // which brings the next new or replace request closer to a breach.
        dailyRequestCount++;
    }

    @Override
    public void onDailyReset() {
        // Clears only the count; the limit is kept.
        dailyRequestCount = 0;
    }

    private CharSequence formatRequestCountBreachedMessage() {
        return getCleanBuffer().
                append("Daily number of requests ").append(dailyRequestCount).
                append(" exceeds limit ").append(maxDailyRequestCount);
    }
}
