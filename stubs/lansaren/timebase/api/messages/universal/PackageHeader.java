// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a package of entries; each entry of a stream line is an object with its own "$type".
package lansaren.timebase.api.messages.universal;

import lansaren.timebase.api.messages.MarketMessage;
import lansaren.util.collections.generated.ObjectArrayList;

public class PackageHeader extends MarketMessage implements PackageHeaderInfo {
    private ObjectArrayList<BaseEntryInfo> entries = new ObjectArrayList<>();
    private PackageType packageType;

    @Override
    public ObjectArrayList<BaseEntryInfo> getEntries() {
        return entries;
    }

    @Override
    public PackageType getPackageType() {
        return packageType;
    }
}
