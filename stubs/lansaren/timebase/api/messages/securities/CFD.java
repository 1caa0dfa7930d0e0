// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a contract for difference.
package lansaren.timebase.api.messages.securities;

import lansaren.anvil.util.annotation.Timestamp;

public class CFD extends GenericInstrument {
    @Timestamp
    private long rolloverDate = Long.MIN_VALUE;
    private CharSequence underlying;

    public long getRolloverDate() {
        return rolloverDate;
    }

    public CharSequence getUnderlying() {
        return underlying;
    }
}
