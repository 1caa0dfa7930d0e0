// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a package of book, trade and statistics entries for one symbol.
package lansaren.timebase.api.messages.universal;

import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.util.collections.generated.ObjectArrayList;

public interface PackageHeaderInfo extends MarketMessageInfo {
    ObjectArrayList<BaseEntryInfo> getEntries();

    PackageType getPackageType();
}
