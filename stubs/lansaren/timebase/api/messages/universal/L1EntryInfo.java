// Stand-in for the tick database message classes (lansaren.timebase.api.messages): the best price of one side (level one).
package lansaren.timebase.api.messages.universal;

import lansaren.timebase.api.messages.QuoteSide;

public interface L1EntryInfo extends BaseEntryInfo {
    QuoteSide getSide();

    long getPrice();

    long getSize();
}
