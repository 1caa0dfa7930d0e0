// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a new price level of the book (level two); level 0 is the best.
package lansaren.timebase.api.messages.universal;

import lansaren.timebase.api.messages.QuoteSide;

public interface L2EntryNewInfo extends BaseEntryInfo {
    int getLevel();

    QuoteSide getSide();

    long getPrice();

    long getSize();
}
