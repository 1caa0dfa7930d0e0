// Stand-in for the tick database message classes (lansaren.timebase.api.messages): base class of the package entries.
package lansaren.timebase.api.messages.universal;

import lansaren.anvil.util.annotation.Alphanumeric;

public abstract class BaseEntry implements BaseEntryInfo {
    @Alphanumeric
    private long exchangeId = Long.MIN_VALUE;

    @Override
    public long getExchangeId() {
        return exchangeId;
    }
}
