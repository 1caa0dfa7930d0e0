/*
 * Builds a new risk rule for a configured limit name. Each call returns a fresh rule object.
 * Frequency rules get the time window held by this factory, and timeout, alert and
 * request-frequency rules get the manager context. An unknown name is rejected with
 * IllegalArgumentException.
 */
package lansaren.ember.service.oms.risk;

import lansaren.ember.service.oms.position.ProjectionPath;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;
import lansaren.ember.service.oms.risk.api.RiskRule;
import lansaren.ember.service.oms.risk.api.RiskRulesFactory;
import lansaren.ember.service.oms.risk.limits.DailyOrderCountLimit;
import lansaren.ember.service.oms.risk.limits.DailyRequestCountLimit;
import lansaren.ember.service.oms.risk.limits.GrossDailyTradeVolumeLimit;
import lansaren.ember.service.oms.risk.limits.HaltTradingLimit;
import lansaren.ember.service.oms.risk.limits.OpenOrdersLimit;
import lansaren.ember.service.oms.risk.limits.OrderAckTimeoutRiskRule;
import lansaren.ember.service.oms.risk.limits.OrderLifetimeAlertRiskRule;
import lansaren.ember.service.oms.risk.limits.OrderLifetimeTimeoutRiskRule;
import lansaren.ember.service.oms.risk.limits.OrderPriceLimit;
import lansaren.ember.service.oms.risk.limits.OrderRejectFrequencyLimit;
import lansaren.ember.service.oms.risk.limits.OrderRequestFrequencyLimit;
import lansaren.ember.service.oms.risk.limits.OrderSettlementPriceLimit;
import lansaren.ember.service.oms.risk.limits.OrderSizeLimit;
import lansaren.ember.service.oms.risk.limits.OrderSubmitFrequencyLimit;
import lansaren.ember.service.oms.risk.limits.OrderValueLimit;
import lansaren.ember.service.oms.risk.limits.PositionsCounterLimit;

import java.time.Duration;

public class DefaultRiskRulesFactory implements RiskRulesFactory {

    /**
     * Defaults to one second. It is read only when a frequency rule is created, so calling the
     * setter changes rules created afterwards and leaves existing rules with the window they were
     * built with.
     */
    private Duration timeIntervalForFrequencyChecks = Duration.ofSeconds(1);

    public void  setTimeIntervalForFrequencyChecks(Duration timeIntervalForFrequencyChecks) {
        this.timeIntervalForFrequencyChecks = timeIntervalForFrequencyChecks;
    }

    @Override
    public RiskRule create(String limitName, ProjectionPath path, RiskManagerContext context) {
        // A String switch matches names exactly and case-sensitively: "maxOrderSize" falls to the
        // default and throws. A null name throws NullPointerException. The path argument is never
        // read by this method.
        switch (limitName) {
            case "MaxOrderSize":                    return new OrderSizeLimit();
            case "MaxOrderValue":                   return new OrderValueLimit();
            case "MaxDailyOrderCount":              return new DailyOrderCountLimit();
            case "MaxDailyRequestCount":            return new DailyRequestCountLimit();
            case "MaxOpenOrders":                   return new OpenOrdersLimit();
            case "MaxPriceDifference":              return new OrderPriceLimit();
            case "MaxSettlementPriceDifference":    return new OrderSettlementPriceLimit();
            case "MaxDailyTradeVolume":             return new GrossDailyTradeVolumeLimit();
            case "HaltTrading":                     return new HaltTradingLimit();

            // Position limits
            case "MaxCurrencyPositions":
            // All seven position and exposure names fall through to the same PositionsCounterLimit
            // class, so the name alone does not decide what the created rule checks.
            case "MaxSymbolPositions":
            case "MaxShortExposure":
            case "MaxLongExposure":
            case "MaxNetExposure":
            case "MaxGrossExposure":
            case "MaxShortLongExposure":            return new PositionsCounterLimit();

            // The submit, request and reject frequency rules all receive the same window. With the
            // default, each counts events over one second.
            case "MaxSubmitFrequency":              return new OrderSubmitFrequencyLimit(timeIntervalForFrequencyChecks);
            case "MaxRequestFrequency":             return new OrderRequestFrequencyLimit(context, timeIntervalForFrequencyChecks);
            case "MaxRejectFrequency":              return new OrderRejectFrequencyLimit(timeIntervalForFrequencyChecks);

            // The lifetime and acknowledgement rules get the context, which the other rules here
            // do not receive.
            case "OrderLifetimeTimeout":            return new OrderLifetimeTimeoutRiskRule(context);
            case "OrderLifetimeAlert":              return new OrderLifetimeAlertRiskRule(context);
            case "OrderAckTimeout":                 return new OrderAckTimeoutRiskRule(context);

            default:
                throw new IllegalArgumentException("Unsupported risk limit: " + limitName);
        }
    }

}
