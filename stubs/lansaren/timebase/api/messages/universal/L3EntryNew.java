// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a new order of the book (level three); price and size are decimal64.
package lansaren.timebase.api.messages.universal;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.timebase.api.messages.QuoteSide;

public class L3EntryNew extends BaseEntry {
    private CharSequence quoteId;
    private QuoteSide side;
    @Decimal
    private long price = Decimal64Utils.NULL;
    @Decimal
    private long size = Decimal64Utils.NULL;

    public CharSequence getQuoteId() {
        return quoteId;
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
}
