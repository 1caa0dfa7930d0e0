// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a change (new price and size) or removal of an order; price and size are decimal64.
package lansaren.timebase.api.messages.universal;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

public class L3EntryUpdate extends BaseEntry {
    private CharSequence quoteId;
    @Decimal
    private long price = Decimal64Utils.NULL;
    @Decimal
    private long size = Decimal64Utils.NULL;
    private BookUpdateAction action;

    public CharSequence getQuoteId() {
        return quoteId;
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
