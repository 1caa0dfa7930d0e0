package lansaren.ember.service.oms.risk.api;

import com.epam.deltix.dfp.Decimal;

import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.service.oms.position.ProjectionPath;

/**
 * The position at a path that ends with an instrument (Symbol, Currency or RootSymbol): the rule
 * that tracks its size, cost and profit and checks the position limits.
 */
public interface Position extends RiskRule {

    ProjectionPath getProjectionPath();

    default ProjectionKey getLastProjectionKey() {
        return getProjectionPath().getLastProjectionKey();
    }

    /** The instrument (or currency) of the position: the last value of its path. */
    default CharSequence getPositionSymbol() {
        // Index size() - 1 needs a path of at least one element; the symbol and the last key both
        // come from that last element.
        ProjectionPath path = getProjectionPath();
        return path.getProjectionValue(path.size() - 1);
    }

    /** The counter that this position registers with and reports its changes to. */
    void setPositionsCounter(PositionsCounter counter);

    /** True while the position is not flat. */
    boolean isInPosition();

    /**
     * These amounts are Decimal64 values packed in a long. Compare and add them with
     * Decimal64Utils, not as plain longs.
     */
    @Decimal
    long getActualPositionSize();

    @Decimal
    long getAvgCost();

    @Decimal
    long getRealizedPnL();

    @Decimal
    long getUnrealizedPnL();

    @Decimal
    long getMarketValue();

    @Decimal
    long getTotalCommission();

    /** Sets the position from a snapshot, or adds the snapshot to it when relative. */
    void adjustPosition(boolean relative, @Decimal long size, @Decimal long averageCost, @Decimal long realizedPnL);
}
