// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a trade inside a package.
package lansaren.timebase.api.messages.universal;

import lansaren.timebase.api.messages.AggressorSide;

public interface TradeEntryInfo extends BaseEntryInfo {
    long getPrice();

    long getSize();

    boolean hasSide();

    AggressorSide getSide();
}
