// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a trade; price and size are decimal64, a null side means unknown aggressor.
package lansaren.timebase.api.messages.universal;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.timebase.api.messages.AggressorSide;

public class TradeEntry extends BaseEntry implements TradeEntryInfo {
    @Decimal
    private long price = Decimal64Utils.NULL;
    @Decimal
    private long size = Decimal64Utils.NULL;
    private AggressorSide side;

    @Override
    public long getPrice() {
        return price;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public boolean hasSide() {
        return side != null;
    }

    @Override
    public AggressorSide getSide() {
        return side;
    }
}
