/*
 * Builds a fixed catalog of risk limit definitions and looks them up by name. The constructor
 * makes one DefaultRiskRulesFactory, sets the frequency-check interval on it, and passes it to
 * every definition. Each definition pairs a limit name with a value type, a rule or position
 * class, a display label and, for the duration limits, the TimeoutRiskRule::validate check. The
 * definitions are then indexed by name in a map keyed by CharSequence. Two static predicates sort
 * names into position limits and positions-counter limits by exact string comparison against the
 * name constants.
 */
package lansaren.ember.service.oms.risk.limits;

import lansaren.ember.service.oms.risk.DefaultRiskRulesFactory;
import lansaren.ember.service.oms.risk.api.Position;
import lansaren.ember.service.oms.risk.api.RiskLimitDefinition;
import lansaren.util.collections.CharSequenceToObjectMapQuick;

import java.time.Duration;

public class LimitDefinitions {
    /**
     * These constants name the limits in the catalog; rule classes such as OpenOrdersLimit pass
     * them to RiskLimits getters and to onBreach, so renaming one changes both the lookup key and
     * the reported limit name.
     */
    public static final String MaxOrderSize = "MaxOrderSize";
    public static final String MaxOpenOrders = "MaxOpenOrders";
    public static final String MaxCurrencyPositions = "MaxCurrencyPositions";
    public static final String MaxLongExposure = "MaxLongExposure";
    public static final String MaxShortExposure = "MaxShortExposure";
    public static final String MaxNetExposure = "MaxNetExposure";
    public static final String MaxGrossExposure = "MaxGrossExposure";
    public static final String MaxShortLongExposure = "MaxShortLongExposure";
    public static final String MaxSymbolPositions = "MaxSymbolPositions";
    public static final String MaxPositionLong = "MaxPositionLong";
    public static final String MaxPositionShort = "MaxPositionShort";
    public static final String MaxNetPosition = "MaxNetPosition";
    public static final String MaxPriceDifference = "MaxPriceDifference";
    public static final String MaxSettlementPriceDifference = "MaxSettlementPriceDifference";
    public static final String MaxOrderValue = "MaxOrderValue";
    public static final String MaxDailyOrderCount = "MaxDailyOrderCount";
    public static final String MaxDailyRequestCount = "MaxDailyRequestCount";
    public static final String MaxSubmitFrequency = "MaxSubmitFrequency";
    public static final String MaxRequestFrequency = "MaxRequestFrequency";
    public static final String MaxRejectFrequency = "MaxRejectFrequency";
    public static final String MaxDailyTradeVolume = "MaxDailyTradeVolume";
    public static final String OrderAckTimeout = "OrderAckTimeout";
    public static final String OrderLifetimeTimeout = "OrderLifetimeTimeout";
    public static final String OrderLifetimeAlert = "OrderLifetimeAlert";
    public static final String HaltTrading = "HaltTrading";

    /**
     * Filled once in the constructor and afterwards only read through get.
     */
    private final CharSequenceToObjectMapQuick<RiskLimitDefinition> limitsByName;

    /**
     * The interval must be set on the factory before the definitions are built, because every
     * definition keeps that same factory instance.
     */
    public LimitDefinitions(final Duration timeIntervalForFrequencyChecks) {
        DefaultRiskRulesFactory builtInFactory = new DefaultRiskRulesFactory();
        builtInFactory.setTimeIntervalForFrequencyChecks(timeIntervalForFrequencyChecks);

        // Each of the 25 constants appears exactly once here. Several exposure and count names
        // share PositionsCounterLimit.class, and three names share Position.class, so the class
        // alone does not identify a limit. Only the DURATION entries pass a fifth argument,
        // TimeoutRiskRule::validate.
        RiskLimitDefinition[] limits = {
                new RiskLimitDefinition(
                        MaxOrderSize,
                        RiskLimitDefinition.ValueType.DOUBLE,
                        OrderSizeLimit.class, "Order Size", builtInFactory),

                new RiskLimitDefinition(
                        MaxOpenOrders,
                        RiskLimitDefinition.ValueType.INT,
                        OpenOrdersLimit.class, "Number of Open Orders", builtInFactory),

                new RiskLimitDefinition(
                        MaxCurrencyPositions,
                        RiskLimitDefinition.ValueType.INT,
                        PositionsCounterLimit.class, "Currency Number Of Positions", builtInFactory),

                new RiskLimitDefinition(
                        MaxSymbolPositions,
                        RiskLimitDefinition.ValueType.INT,
                        PositionsCounterLimit.class, "Instrument Number Of Positions", builtInFactory),

                new RiskLimitDefinition(
                        MaxPositionLong,
                        RiskLimitDefinition.ValueType.DOUBLE,
                        Position.class, "Instrument Long Position", builtInFactory),

                new RiskLimitDefinition(
                        MaxPositionShort,
                        RiskLimitDefinition.ValueType.DOUBLE,
                        Position.class, "Instrument Short Position", builtInFactory),

                new RiskLimitDefinition(
                        MaxNetPosition,
                        RiskLimitDefinition.ValueType.DOUBLE,
                        Position.class, "Instrument Net Position", builtInFactory),

                new RiskLimitDefinition(
                        MaxPriceDifference,
                        RiskLimitDefinition.ValueType.DOUBLE,
                        OrderPriceLimit.class, "Order Price Limit", builtInFactory),

                new RiskLimitDefinition(
                        MaxSettlementPriceDifference,
                        RiskLimitDefinition.ValueType.DOUBLE,
                        OrderSettlementPriceLimit.class, "Order Settlement Price Limit", builtInFactory),

                new RiskLimitDefinition(
                        MaxOrderValue,
                        RiskLimitDefinition.ValueType.DOUBLE,
                        OrderValueLimit.class, "Order Value Limit", builtInFactory),

                new RiskLimitDefinition(
                        MaxSubmitFrequency,
                        RiskLimitDefinition.ValueType.INT,
                        OrderSubmitFrequencyLimit.class, "Order Submission Frequency Limit Per Sec", builtInFactory),

                new RiskLimitDefinition(
                        MaxRequestFrequency,
                        RiskLimitDefinition.ValueType.INT,
                        OrderRequestFrequencyLimit.class, "Order Request Frequency Limit Per Sec", builtInFactory),

                new RiskLimitDefinition(
                        MaxRejectFrequency,
                        RiskLimitDefinition.ValueType.INT,
                        OrderRejectFrequencyLimit.class, "Order Rejection Frequency Limit Per Sec", builtInFactory),

                new RiskLimitDefinition(
                        MaxDailyTradeVolume,
                        RiskLimitDefinition.ValueType.INT,
                        GrossDailyTradeVolumeLimit.class, "Gross Daily Trade Volume", builtInFactory),

                new RiskLimitDefinition(MaxDailyOrderCount,
                        RiskLimitDefinition.ValueType.INT,
                        DailyOrderCountLimit.class, "Daily Order Count", builtInFactory),

                new RiskLimitDefinition(MaxDailyRequestCount,
                        RiskLimitDefinition.ValueType.INT,
                        DailyRequestCountLimit.class, "Daily Request Count", builtInFactory),

                new RiskLimitDefinition(OrderAckTimeout,
                        RiskLimitDefinition.ValueType.DURATION,
                        OrderAckTimeoutRiskRule.class, "Order ACK Timeout", builtInFactory,
                        TimeoutRiskRule::validate),

                new RiskLimitDefinition(OrderLifetimeTimeout,
                        RiskLimitDefinition.ValueType.DURATION,
                        OrderLifetimeTimeoutRiskRule.class, "Order Lifetime Timeout", builtInFactory,
                        TimeoutRiskRule::validate),

                new RiskLimitDefinition(OrderLifetimeAlert,
                        RiskLimitDefinition.ValueType.DURATION,
                        OrderLifetimeAlertRiskRule.class, "Order Lifetime Alert", builtInFactory,
                        TimeoutRiskRule::validate),

                new RiskLimitDefinition(
                        HaltTrading,
                        RiskLimitDefinition.ValueType.STRING,
                        HaltTradingLimit.class, "Halt Trading", builtInFactory),

                new RiskLimitDefinition(MaxShortExposure,
                        RiskLimitDefinition.ValueType.DOUBLE,
                        PositionsCounterLimit.class, "Max Short Exposure", builtInFactory),
                new RiskLimitDefinition(MaxLongExposure,
                        RiskLimitDefinition.ValueType.DOUBLE,
                        PositionsCounterLimit.class, "Max Long Exposure", builtInFactory),

                new RiskLimitDefinition(MaxNetExposure,
                        RiskLimitDefinition.ValueType.DOUBLE,
                        PositionsCounterLimit.class, "Max Net Exposure", builtInFactory),

                new RiskLimitDefinition(MaxGrossExposure,
                        RiskLimitDefinition.ValueType.DOUBLE,
                        PositionsCounterLimit.class, "Max Gross Exposure", builtInFactory),

                new RiskLimitDefinition(MaxShortLongExposure,
                        RiskLimitDefinition.ValueType.DOUBLE,
                        PositionsCounterLimit.class, "Max Short and Long Exposure", builtInFactory)
        };

        // The initial capacity comes from the array length, so adding a definition to the array
        // also grows it.
        limitsByName = new CharSequenceToObjectMapQuick<>(limits.length);

        for (RiskLimitDefinition limit : limits) {
            // The key is whatever getName returns for each definition, so get only finds a
            // definition under that name.
            limitsByName.put(limit.getName(), limit);
        }
    }

    /**
     * Returns null for a name that is not in the catalog, through the null default, so callers
     * must handle a missing definition. Any CharSequence works as the key, not only a String.
     */
    public RiskLimitDefinition get(CharSequence limitName) {
        return limitsByName.get(limitName, null);
    }

    /**
     * True for MaxOrderSize and the three Position.class limits (long, short, net). Matching is
     * exact and case-sensitive: "MaxNetPosition" gives true, "maxNetPosition" gives false. A null
     * name throws NullPointerException because equals is called on it.
     */
    public static boolean isPositionLimit(String name) {
        return name.equals(MaxOrderSize) ||
                name.equals(MaxPositionLong) ||
                name.equals(MaxPositionShort) ||
                name.equals(MaxNetPosition);
    }


    /**
     * True for the two positions-count names and the five exposure names, which are all the
     * entries mapped to PositionsCounterLimit.class. Like isPositionLimit, it is case-sensitive
     * and throws on a null name.
     */
    public static boolean isPositionsCounterLimit(String name){
        return name.equals(MaxCurrencyPositions) ||
                name.equals(MaxSymbolPositions) ||
                name.equals(MaxShortExposure) ||
                name.equals(MaxLongExposure) ||
                name.equals(MaxNetExposure) ||
                name.equals(MaxGrossExposure) ||
                name.equals(MaxShortLongExposure);
    }
}
