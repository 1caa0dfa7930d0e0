// Stand-in for the tick database message classes (lansaren.timebase.api.messages): the best price of one side; price and size are decimal64.
package lansaren.timebase.api.messages.universal;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.timebase.api.messages.QuoteSide;

public class L1Entry extends BaseEntry implements L1EntryInfo {
    private QuoteSide side;
    @Decimal
    private long price = Decimal64Utils.NULL;
    @Decimal
    private long size = Decimal64Utils.NULL;

    @Override
    public QuoteSide getSide() {
        return side;
    }

    @Override
    public long getPrice() {
        return price;
    }

    @Override
    public long getSize() {
        return size;
    }
}
