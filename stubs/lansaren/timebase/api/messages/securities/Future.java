// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a future.
package lansaren.timebase.api.messages.securities;

import lansaren.anvil.util.annotation.Timestamp;

public class Future extends GenericInstrument {
    private CharSequence rootSymbol;
    private CharSequence contractMonths;
    @Timestamp
    private long expirationDate = Long.MIN_VALUE;
    @Timestamp
    private long firstTradedDate = Long.MIN_VALUE;
    @Timestamp
    private long lastTradedDate = Long.MIN_VALUE;
    @Timestamp
    private long rollDate = Long.MIN_VALUE;
    @Timestamp
    private long firstNoticeDate = Long.MIN_VALUE;
    private int contractMonth = Integer.MIN_VALUE;
    private int contractYear = Integer.MIN_VALUE;

    public CharSequence getRootSymbol() {
        return rootSymbol;
    }

    public CharSequence getContractMonths() {
        return contractMonths;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public long getFirstTradedDate() {
        return firstTradedDate;
    }

    public long getLastTradedDate() {
        return lastTradedDate;
    }

    public long getRollDate() {
        return rollDate;
    }

    public long getFirstNoticeDate() {
        return firstNoticeDate;
    }

    public int getContractMonth() {
        return contractMonth;
    }

    public int getContractYear() {
        return contractYear;
    }
}
