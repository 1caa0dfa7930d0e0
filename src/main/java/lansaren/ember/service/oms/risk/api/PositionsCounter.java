package lansaren.ember.service.oms.risk.api;

import com.epam.deltix.dfp.Decimal;

/**
 * Counts the open positions below a group and sums their exposures; positions register with it.
 */
public interface PositionsCounter {

    /** One listener at a time. */
    void addListener(PositionsCounterListener listener);

    void removeListener(PositionsCounterListener listener);

    void register(Position position);

    void unregister(Position position);

    /** True if a limit of the counter applies to the position. */
    boolean isLimited(Position position);

    /**
     * availablePositionLimit is a Decimal64 value. A breach is reported through the observer,
     * which may veto or halt.
     */
    void checkLimits(Position position, @Decimal long availablePositionLimit, RiskObserver observer);

    /** Why trading is halted where the counter is, or null. */
    String getTradingHaltedReason();
}
