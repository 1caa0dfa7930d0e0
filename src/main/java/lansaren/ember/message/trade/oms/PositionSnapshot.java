/*
 * Read-only view of one position snapshot: projection path, relative flag and three Decimal64
 * amounts.
 */
package lansaren.ember.message.trade.oms;

import com.epam.deltix.dfp.Decimal;

public interface PositionSnapshot {
    CharSequence getProjectionPath();
    boolean isRelative();
    @Decimal long getSize();
    @Decimal long getAverageCost();
    @Decimal long getRealizedPnL();
}
