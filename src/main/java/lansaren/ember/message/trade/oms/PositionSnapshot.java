package lansaren.ember.message.trade.oms;

import com.epam.deltix.dfp.Decimal;

public interface PositionSnapshot {
    CharSequence getProjectionPath();
    boolean hasProjectionPath();
    boolean isRelative();
    @Decimal long getSize();
    boolean hasSize();
    @Decimal long getAverageCost();
    boolean hasAverageCost();
    @Decimal long getRealizedPnL();
    boolean hasRealizedPnL();
}
