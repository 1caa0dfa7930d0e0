/*
 * Mutable holder for one position snapshot: a projection path, a relative flag and three decimal
 * amounts, filled by PositionSnapshotDecoder and rendered by toString. The amounts are Decimal64
 * values packed into longs, so they must be built and read with Decimal64Utils rather than with
 * ordinary long arithmetic.
 */
package lansaren.ember.message.trade.oms;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendDecimal;

public class MutablePositionSnapshot implements PositionSnapshot {

    private CharSequence projectionPath;
    private boolean relative;
    /**
     * Each amount starts as Decimal64Utils.NULL, the library's null decimal, so an unset amount
     * stays distinct from zero. The setters and appendDecimal take the raw packed long as it is.
     */
    private @Decimal long size = Decimal64Utils.NULL;
    private @Decimal long averageCost = Decimal64Utils.NULL;
    private @Decimal long realizedPnL = Decimal64Utils.NULL;

    public CharSequence getProjectionPath() { return projectionPath; }
    public void setProjectionPath(CharSequence projectionPath) { this.projectionPath = projectionPath; }

    public boolean isRelative() { return relative; }
    public void setRelative(boolean relative) { this.relative = relative; }

    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }

    public long getAverageCost() { return averageCost; }
    public void setAverageCost(long averageCost) { this.averageCost = averageCost; }

    public long getRealizedPnL() { return realizedPnL; }
    public void setRealizedPnL(long realizedPnL) { this.realizedPnL = realizedPnL; }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("PositionSnapshot{");
        append(builder, "projectionPath", projectionPath);
        append(builder, "relative", relative);
        appendDecimal(builder, "size", size);
        appendDecimal(builder, "averageCost", averageCost);
        appendDecimal(builder, "realizedPnL", realizedPnL);
        return builder.append('}').toString();
    }
}
