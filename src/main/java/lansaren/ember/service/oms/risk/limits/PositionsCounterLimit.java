/*
 * Counts open currency and instrument positions and sums currency exposures, checking them against
 * optional limits. Callers register and unregister positions, which are kept in two maps keyed by
 * position symbol. checkLimits picks checks by the position's last projection key: Currency runs
 * the count and exposure checks, and Symbol runs only the count check. A count limit below zero
 * and a NULL exposure limit each mean "no limit". Every access to a map in this class synchronizes
 * on that map.
 */
package lansaren.ember.service.oms.risk.limits;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.service.oms.risk.api.AbstractRiskRule;
import lansaren.ember.service.oms.risk.api.CurrencyPosition;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.InstrumentPosition;
import lansaren.ember.service.oms.risk.api.Position;
import lansaren.ember.service.oms.risk.api.PositionsCounter;
import lansaren.ember.service.oms.risk.api.PositionsCounterListener;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskRuleGroup;
import lansaren.util.collections.CharSequenceToObjectMap;

/**
 * <p>Controls total number of open currency and symbol positions, and the aggregate currency exposures.</p>
 */
public class PositionsCounterLimit extends AbstractRiskRule implements PositionsCounter {

    /**
     * Count limits are maximums: a breach needs a count strictly above them. With a maximum of 3,
     * four open positions breach it and three do not.
     */
    private int maxSymbolPositions = -1;
    private int maxCurrencyPositions = -1;

    /**
     * Cached OR of the five exposure limits being non-NULL. Each exposure setter recomputes it, so
     * those fields must be written through their setters, or isLimited and checkExposures will
     * read a stale value.
     */
    private boolean isAnyExposureLimitDefined;

    /**
     * Exposure limits are raw Decimal64 values; Decimal64Utils.NULL disables a limit.
     */
    @Decimal
    private long maxShortExposure = Decimal64Utils.NULL;
    @Decimal
    private long maxLongExposure = Decimal64Utils.NULL;
    @Decimal
    private long maxNetExposure = Decimal64Utils.NULL;
    @Decimal
    private long maxGrossExposure = Decimal64Utils.NULL;
    @Decimal
    private long maxShortLongExposure = Decimal64Utils.NULL;

    /**
     * Positions are keyed by getPositionSymbol(). The map object itself is the lock used by
     * register, unregister, the counters and the exposure sums.
     */
    protected final CharSequenceToObjectMap<CurrencyPosition> currencyPositions = new CharSequenceToObjectMap<>();
    protected final CharSequenceToObjectMap<InstrumentPosition> instrumentPositions = new CharSequenceToObjectMap<>();

    /**
     * Holds a single listener. The asserts require that no listener is already set when adding,
     * and that only the same listener is removed; they run only when assertions are enabled.
     */
    private PositionsCounterListener listener;

    @Override
    public void addListener(PositionsCounterListener listener) {
        assert this.listener == null;
        this.listener = listener;
    }

    @Override
    public void removeListener(PositionsCounterListener listener) {
        assert this.listener == listener;
        this.listener = null;
    }

    /**
     * Tells the listener that this counter is gone, so it can stop using it.
     */
    @Override
    public void onRemoved() {
        if (listener != null) {
            listener.positionsCounterRemoved(this);
        }
    }

    public PositionsCounterLimit() {
        super("Aggregate Positions Limits");
    }

    public int getMaxCurrencyPositions() {
        return maxCurrencyPositions;
    }

    /**
     * No validation is done: any negative value disables the currency count check.
     */
    public void setMaxCurrencyPositions(int maxCurrencyPositions) {
        this.maxCurrencyPositions = maxCurrencyPositions;
    }

    public int getMaxSymbolPositions() {
        return maxSymbolPositions;
    }

    public void setMaxSymbolPositions(int maxSymbolPositions) {
        this.maxSymbolPositions = maxSymbolPositions;
    }

    public long getMaxShortExposure() {
        return maxShortExposure;
    }

    /**
     * Recomputes the cached flag after the value changes.
     */
    public void setMaxShortExposure(long maxShortExposure) {
        this.maxShortExposure = maxShortExposure;
        this.isAnyExposureLimitDefined = _isAnyExposureLimitDefined();
    }

    public long getMaxLongExposure() {
        return maxLongExposure;
    }

    public void setMaxLongExposure(long maxLongExposure) {
        this.maxLongExposure = maxLongExposure;
        this.isAnyExposureLimitDefined = _isAnyExposureLimitDefined();
    }

    public long getMaxNetExposure() {
        return maxNetExposure;
    }

    public void setMaxNetExposure(long maxNetExposure) {
        this.maxNetExposure = maxNetExposure;
        this.isAnyExposureLimitDefined = _isAnyExposureLimitDefined();
    }

    public long getMaxGrossExposure() {
        return maxGrossExposure;
    }

    public void setMaxGrossExposure(long maxGrossExposure) {
        this.maxGrossExposure = maxGrossExposure;
        this.isAnyExposureLimitDefined = _isAnyExposureLimitDefined();
    }

    public long getMaxShortLongExposure() {
        return maxShortLongExposure;
    }

    public void setMaxShortLongExposure(long maxShortLongExposure) {
        this.maxShortLongExposure = maxShortLongExposure;
        this.isAnyExposureLimitDefined = _isAnyExposureLimitDefined();
    }

    @Override
    public void setLimits(RiskLimits limits) {
        // A null limits object disables every check. Missing keys give -1 for the counts and NaN
        // for the exposures, and convertLimitValue turns NaN into NULL.
        setMaxCurrencyPositions(limits == null ? -1 : limits.getIntLimit("MaxCurrencyPositions", -1));
        setMaxSymbolPositions(limits == null ? -1 : limits.getIntLimit("MaxSymbolPositions", -1));

        setMaxShortExposure(
                limits == null ? Decimal64Utils.NULL : convertLimitValue(limits.getDoubleLimit("MaxShortExposure", Double.NaN))
        );

        setMaxLongExposure(
                limits == null ? Decimal64Utils.NULL : convertLimitValue(limits.getDoubleLimit("MaxLongExposure", Double.NaN))
        );

        setMaxNetExposure(
                limits == null ? Decimal64Utils.NULL : convertLimitValue(limits.getDoubleLimit("MaxNetExposure", Double.NaN))
        );

        setMaxGrossExposure(
                limits == null ? Decimal64Utils.NULL : convertLimitValue(limits.getDoubleLimit("MaxGrossExposure", Double.NaN))
        );

        setMaxShortLongExposure(
                limits == null ? Decimal64Utils.NULL : convertLimitValue(limits.getDoubleLimit("MaxShortLongExposure", Double.NaN))
        );
    }

    /**
     * Maps NaN to NULL and passes every other double through, including negative values.
     */
    @Decimal
    private static long convertLimitValue(double value) {
        return Double.isNaN(value) ? Decimal64Utils.NULL : Decimal64Utils.fromDouble(value);
    }

    /**
     * Only Currency and Symbol keys are stored. The casts expect Currency positions to be
     * CurrencyPosition objects and Symbol positions to be InstrumentPosition objects; other keys
     * are ignored.
     */
    @Override
    public void register(Position position) {
        switch (position.getLastProjectionKey()) {
            case Currency:
                synchronized (currencyPositions) {
                    currencyPositions.put(position.getPositionSymbol(), (CurrencyPosition) position);
                }
                break;
            case Symbol:
                synchronized (instrumentPositions) {
                    instrumentPositions.put(position.getPositionSymbol(), (InstrumentPosition) position);
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * Removes by position symbol under the same lock used by register.
     */
    @Override
    public void unregister(Position position) {
        switch (position.getLastProjectionKey()) {
            case Currency:
                synchronized (currencyPositions) {
                    currencyPositions.remove(position.getPositionSymbol());
                }
                break;
            case Symbol:
                synchronized (instrumentPositions) {
                    instrumentPositions.remove(position.getPositionSymbol());
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * Returns null when the rule has no parent group.
     */
    @Override
    public String getTradingHaltedReason() {
        // Delegate to the parent group
        final RiskRuleGroup parent = getParentGroup();
        return parent != null ? parent.getTradingHaltedReason() : null;
    }

    /**
     * A currency position is limited when any exposure limit is set or the currency count limit is
     * 0 or more. For example, with only maxLongExposure set, currency positions are limited and
     * symbol positions are not.
     */
    @Override
    public boolean isLimited(Position pos) {
        switch (pos.getLastProjectionKey()) {
            case Currency:
                return isAnyExposureLimitDefined || maxCurrencyPositions >= 0;
            case Symbol:
                return maxSymbolPositions >= 0;
            default:
                return false;
        }
    }

    private boolean _isAnyExposureLimitDefined() {
        return !Decimal64Utils.isNull(maxShortExposure) ||
                !Decimal64Utils.isNull(maxLongExposure) ||
                !Decimal64Utils.isNull(maxNetExposure) ||
                !Decimal64Utils.isNull(maxGrossExposure) ||
                !Decimal64Utils.isNull(maxShortLongExposure);
    }

    @Override
    public void checkLimits(Position position, @Decimal long availablePositionLimit, RiskObserver observer) {
        if (observer == null) {
            return;
        }

        // Positions with other projection keys go through no checks.
        switch (position.getLastProjectionKey()) {
            case Currency:
                checkNumberOfCurrencyPositions(observer);
                checkExposures(observer);
                break;

            case Symbol:
                checkNumberOfSymbolPositions(observer);
                break;

            default:
                // do nothing
                break;
        }
    }

    private void checkNumberOfCurrencyPositions(RiskObserver observer) {
        if (maxCurrencyPositions < 0) {
            return;
        }

        // Counts only registered positions whose isInPosition() is true.
        final int numberOfCurrencyPositions = getNumberOfCurrencyPositions();

        if (numberOfCurrencyPositions > maxCurrencyPositions) {
            observer.onBreach(
                    getProjectionPath(),
                    "MaxCurrencyPositions",
                    LansarenRiskCodes.MAX_POSITION_COUNT.ordinal(),
                    formatMessage(numberOfCurrencyPositions, maxCurrencyPositions)
            );
        }
    }

    @SuppressWarnings({"NumericCastThatLosesPrecision", "UnnecessaryQualifiedReference"})
    private void checkExposures(RiskObserver observer) {
        // Skips both the sums and every exposure comparison when all five limits are NULL.
        if (!isAnyExposureLimitDefined) {
            return;
        }

        // Each sum is NULL if any currency position lacks that exposure, for example because a
        // conversion rate is missing.
        final long exposureShort = getShortExposure();
        final long exposureLong = getLongExposure();

        // The short and long missing-rate breaches are reported separately. Each one searches
        // again for the first currency that lacks a rate.
        if (Decimal64Utils.isNull(exposureShort)) {
            observer.onBreach(
                    getProjectionPath(),
                    "MaxShortExposure",
                    LansarenRiskCodes.MAX_SHORT_EXPOSURE.ordinal(),
                    formatExposureBreachNoPrice(findCurrencyWithMissingRate())
            );
        }

        if (Decimal64Utils.isNull(exposureLong)) {
            observer.onBreach(
                    getProjectionPath(),
                    "MaxLongExposure",
                    LansarenRiskCodes.MAX_LONG_EXPOSURE.ordinal(),
                    formatExposureBreachNoPrice(findCurrencyWithMissingRate())
            );
        }


        // A strict comparison: an exposure equal to the limit passes.
        if (!Decimal64Utils.isNull(this.maxShortExposure) && com.epam.deltix.dfp.Decimal64Utils.isGreater(exposureShort, this.maxShortExposure)) {
            observer.onBreach(
                    getProjectionPath(),
                    "MaxShortExposure",
                    LansarenRiskCodes.MAX_SHORT_EXPOSURE.ordinal(),
                    formatExposureBreach(exposureShort, this.maxShortExposure)
            );
        }

        if (!Decimal64Utils.isNull(this.maxLongExposure) && Decimal64Utils.isGreater(exposureLong, this.maxLongExposure)) {
            observer.onBreach(
                    getProjectionPath(),
                    "MaxLongExposure",
                    LansarenRiskCodes.MAX_LONG_EXPOSURE.ordinal(),
                    formatExposureBreach(exposureLong, this.maxLongExposure)
            );
        }

        // Net is long minus short. With long 500 and short 200, net is 300, which breaches a limit
        // of 250. When short is larger than long, net is negative.
        if (!Decimal64Utils.isNull(this.maxNetExposure)) {
            final long exposureNet = Decimal64Utils.subtract(exposureLong, exposureShort);
            if (Decimal64Utils.isGreater(exposureNet, this.maxNetExposure)) {
                observer.onBreach(
                        getProjectionPath(),
                        "MaxNetExposure",
                        LansarenRiskCodes.MAX_NET_EXPOSURE.ordinal(),
                        formatExposureBreach(exposureNet, this.maxNetExposure)
                );
            }
        }

        if (!Decimal64Utils.isNull(this.maxGrossExposure)) {
            // Gross is long plus short: 500 + 200 = 700.
            final long exposureGross = Decimal64Utils.add(exposureLong, exposureShort);
            if (Decimal64Utils.isGreater(exposureGross, this.maxGrossExposure)) {
                observer.onBreach(
                        getProjectionPath(),
                        "MaxGrossExposure",
                        LansarenRiskCodes.MAX_GROSS_EXPOSURE.ordinal(),
                        formatExposureBreach(exposureGross, this.maxGrossExposure));
            }
        }


        if (!Decimal64Utils.isNull(this.maxShortLongExposure)) {
            // The larger of the two sides: max(500, 200) = 500 is compared to the limit.
            final long exposureShortLong = Decimal64Utils.max(exposureLong, exposureShort);
            if (Decimal64Utils.isGreater(exposureShortLong, this.maxShortLongExposure)) {
                observer.onBreach(
                        getProjectionPath(),
                        "MaxShortLongExposure",
                        LansarenRiskCodes.MAX_SHORT_LONG_EXPOSURE.ordinal(),
                        formatExposureBreach(exposureShortLong, this.maxShortLongExposure)
                );
            }
        }
    }

    /**
     * Mirrors the currency count check, using the symbol limit and instrument positions.
     */
    private void checkNumberOfSymbolPositions(RiskObserver observer) {
        if (maxSymbolPositions < 0) {
            return;
        }

        final int numberOfSymbolPositions = getNumberOfInstrumentPositions();

        if (numberOfSymbolPositions > maxSymbolPositions) {
            observer.onBreach(
                    getProjectionPath(),
                    "MaxSymbolPositions",
                    LansarenRiskCodes.MAX_POSITION_COUNT.ordinal(),
                    formatMessage(numberOfSymbolPositions, maxSymbolPositions)
            );
        }
    }

    /**
     * Scans every registered currency position under the map's lock on each call.
     */
    public int getNumberOfCurrencyPositions() {
        synchronized (currencyPositions) {
            int counter = 0;
            for (CurrencyPosition position : currencyPositions.values()) {
                if (position.isInPosition()) {
                    counter++;
                }
            }

            return counter;
        }
    }

    public int getNumberOfInstrumentPositions() {
        synchronized (instrumentPositions) {
            int counter = 0;
            for (InstrumentPosition position : instrumentPositions.values()) {
                if (position.isInPosition()) {
                    counter++;
                }
            }

            return counter;
        }
    }

    /**
     * An empty map gives ZERO. The first NULL exposure returns NULL at once, so no partial sum is
     * ever returned.
     */
    public long getLongExposure() {
        synchronized (currencyPositions) {
            long result = Decimal64Utils.ZERO;
            for (CurrencyPosition cp : currencyPositions.values()) {
                long cpe = cp.getLongExposure();
                if (Decimal64Utils.isNull(cpe)) {
                    return Decimal64Utils.NULL;
                }
                result = Decimal64Utils.add(result, cpe);
            }
            return result;
        }
    }

    /**
     * Same as getLongExposure but sums short exposures.
     */
    public long getShortExposure() {
        synchronized (currencyPositions) {
            long result = Decimal64Utils.ZERO;
            for (CurrencyPosition cp : currencyPositions.values()) {
                long cpe = cp.getShortExposure();
                if (Decimal64Utils.isNull(cpe)) {
                    return Decimal64Utils.NULL;
                }
                result = Decimal64Utils.add(result, cpe);
            }
            return result;
        }
    }


    /**
     * The same text is used for both currency and symbol count breaches.
     */
    private CharSequence formatMessage(int numberOfOpenPositions, int maxNumberOfOpenPositions) {
        return getCleanBuffer()
                .append("Order may increase number of open positions to ")
                .append(numberOfOpenPositions)
                .append(" which exceeds maximum ")
                .append(maxNumberOfOpenPositions);
    }

    private CharSequence formatExposureBreach(@Decimal long exposure, @Decimal long maxExposure) {
        return getCleanBuffer().append("Actual exposure ").appendDecimal64(exposure).append(" could exceed limit ").appendDecimal64(maxExposure);
    }

    /**
     * The currency is an alphanumeric-encoded long and is written with appendAlphanumeric.
     */
    private CharSequence formatExposureBreachNoPrice(@Alphanumeric long currency) {
        return getCleanBuffer().append("Unable to calculate exposure due to missing ").appendAlphanumeric(currency).append(" conversion rate");
    }

    /**
     * Returns the first currency, in map iteration order, whose short or long exposure is NULL.
     * Returns Long.MIN_VALUE when no such position exists.
     */
    private @Alphanumeric
    long findCurrencyWithMissingRate() {
        synchronized (currencyPositions) {
            for (CurrencyPosition cp : currencyPositions.values()) {
                if (Decimal64Utils.isNull(cp.getShortExposure()) || Decimal64Utils.isNull(cp.getLongExposure())) {
                    return cp.getCurrency();
                }
            }
            return Long.MIN_VALUE;
        }
    }
}
