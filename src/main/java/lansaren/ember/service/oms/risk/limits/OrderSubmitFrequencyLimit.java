package lansaren.ember.service.oms.risk.limits;

import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * <p>Controls how often new orders can be submitted</p>
 * <p>The limit is expressed in terms of the maximum number of order requests
 * allowed to be submitted during a time period. The time period length is defined
 * in the constructor.</p>
 */
public final class OrderSubmitFrequencyLimit extends AbstractFrequencyChecker {

    /**
     * Unlimited by default (-1) until limits are applied.
     */
    public OrderSubmitFrequencyLimit(Duration timeInterval) {
        this(-1, timeInterval);
    }

    public OrderSubmitFrequencyLimit(int maxOrdersPerPeriod, Duration timeInterval) {
        super("Order Submission Frequency Limit", maxOrdersPerPeriod, timeInterval);
    }

    @Override
    public void setLimits(RiskLimits limits) {
        // A missing "MaxSubmitFrequency" key or null limits turns the limit off (-1).
        setMaxNumberOfSignals(limits == null ? -1 : limits.getIntLimit("MaxSubmitFrequency", -1));
    }

    @Override
    public void onNewOrderRequest(RiskOrder order, OrderNewRequest request, RiskObserver observer) {
        // Only new orders are counted, timed by their submission time. Replace requests do not use
        // up the allowance.
        filter(order.getSubmissionTime(), observer);
    }

    @Override
    protected void onFrequencyLimitBreach(RiskObserver observer) {
        observer.onBreach(getProjectionPath(), "MaxSubmitFrequency", LansarenRiskCodes.MAX_ORDER_SUBMIT_FREQUENCY.ordinal(), formatMessage());
    }

    private CharSequence formatMessage() {
        // The period is shown in whole seconds, so a 1500 ms period appears as "1 sec".
        return getCleanBuffer().append("Orders are submitted too often (more than ").append(getMaxNumberOfSignals())
                .append(" in ").append(TimeUnit.MILLISECONDS.toSeconds(getTimePeriod())).append(" sec)");
    }
}
