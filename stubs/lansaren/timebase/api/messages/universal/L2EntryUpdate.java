// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a change or removal of the price level at an index (0 is the best); price and size are decimal64.
package lansaren.timebase.api.messages.universal;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.timebase.api.messages.QuoteSide;

public class L2EntryUpdate extends BaseEntry {
    private int level;
    private QuoteSide side;
    @Decimal
    private long price = Decimal64Utils.NULL;
    @Decimal
    private long size = Decimal64Utils.NULL;
    private BookUpdateAction action;

    public int getLevel() {
        return level;
    }

    public QuoteSide getSide() {
        return side;
    }

    public long getPrice() {
        return price;
    }

    public long getSize() {
        return size;
    }

    public BookUpdateAction getAction() {
        return action;
    }
}
