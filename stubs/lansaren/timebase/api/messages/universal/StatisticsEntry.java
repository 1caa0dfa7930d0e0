// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a statistic (e.g. the settlement price) with a decimal64 value.
package lansaren.timebase.api.messages.universal;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

public class StatisticsEntry extends BaseEntry {
    private StatisticsType type;
    @Decimal
    private long value = Decimal64Utils.NULL;

    public StatisticsType getType() {
        return type;
    }

    public long getValue() {
        return value;
    }
}
