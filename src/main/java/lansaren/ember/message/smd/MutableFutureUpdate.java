/*
 * Holds a future instrument update: a root symbol, a contractMonths text, five timestamps and a
 * numeric contract month and year on top of the base instrument fields. Each date and number
 * starts at its type's MIN_VALUE as an unset marker. The copy constructor and copy() route through
 * copyFrom, which fills the base part before this class's fields, and equals and appendTo follow
 * the same base-first order. A field added here therefore has to be added to copyFrom, equals and
 * appendTo alike.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Timestamp;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;
import static lansaren.ember.message.common.MessageUtil.copyOf;
import static lansaren.ember.message.common.MessageUtil.same;

public class MutableFutureUpdate extends MutableInstrumentUpdate implements FutureUpdate {

    private CharSequence rootSymbol;
    private CharSequence contractMonths;
    /**
     * Each timestamp starts at Long.MIN_VALUE, meaning not set; no has-method tests this marker
     * here, so a reader must compare against Long.MIN_VALUE directly.
     */
    private @Timestamp long expirationDate = Long.MIN_VALUE;
    private @Timestamp long firstTradedDate = Long.MIN_VALUE;
    private @Timestamp long lastTradedDate = Long.MIN_VALUE;
    private @Timestamp long rollDate = Long.MIN_VALUE;
    private @Timestamp long firstNoticeDate = Long.MIN_VALUE;
    /**
     * Integer.MIN_VALUE marks contractMonth and contractYear as unset.
     */
    private int contractMonth = Integer.MIN_VALUE;
    private int contractYear = Integer.MIN_VALUE;

    public MutableFutureUpdate() {
    }

    public MutableFutureUpdate(FutureUpdate message) {
        copyFrom(message);
    }

    public CharSequence getRootSymbol() { return rootSymbol; }
    public void setRootSymbol(CharSequence rootSymbol) { this.rootSymbol = rootSymbol; }

    public CharSequence getContractMonths() { return contractMonths; }
    public void setContractMonths(CharSequence contractMonths) { this.contractMonths = contractMonths; }

    public long getExpirationDate() { return expirationDate; }
    public void setExpirationDate(long expirationDate) { this.expirationDate = expirationDate; }

    public long getFirstTradedDate() { return firstTradedDate; }
    public void setFirstTradedDate(long firstTradedDate) { this.firstTradedDate = firstTradedDate; }

    public long getLastTradedDate() { return lastTradedDate; }
    public void setLastTradedDate(long lastTradedDate) { this.lastTradedDate = lastTradedDate; }

    public long getRollDate() { return rollDate; }
    public void setRollDate(long rollDate) { this.rollDate = rollDate; }

    public long getFirstNoticeDate() { return firstNoticeDate; }
    public void setFirstNoticeDate(long firstNoticeDate) { this.firstNoticeDate = firstNoticeDate; }

    public int getContractMonth() { return contractMonth; }
    public void setContractMonth(int contractMonth) { this.contractMonth = contractMonth; }

    public int getContractYear() { return contractYear; }
    public void setContractYear(int contractYear) { this.contractYear = contractYear; }

    /**
     * Both texts go through copyOf; every timestamp and int is copied by plain assignment, so
     * unset markers carry over unchanged.
     */
    public void copyFrom(FutureUpdate message) {
        super.copyFrom(message);
        rootSymbol = copyOf(message.getRootSymbol());
        contractMonths = copyOf(message.getContractMonths());
        expirationDate = message.getExpirationDate();
        firstTradedDate = message.getFirstTradedDate();
        lastTradedDate = message.getLastTradedDate();
        rollDate = message.getRollDate();
        firstNoticeDate = message.getFirstNoticeDate();
        contractMonth = message.getContractMonth();
        contractYear = message.getContractYear();
    }

    @Override
    public MutableFutureUpdate copy() {
        return new MutableFutureUpdate(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        // All nine fields of this class are compared after the base fields: timestamps and ints by
        // ==, the two texts by same.
        final MutableFutureUpdate that = (MutableFutureUpdate) o;
        return same(rootSymbol, that.rootSymbol)
                && same(contractMonths, that.contractMonths)
                && expirationDate == that.expirationDate
                && firstTradedDate == that.firstTradedDate
                && lastTradedDate == that.lastTradedDate
                && rollDate == that.rollDate
                && firstNoticeDate == that.firstNoticeDate
                && contractMonth == that.contractMonth
                && contractYear == that.contractYear;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "rootSymbol", rootSymbol);
        append(builder, "contractMonths", contractMonths);
        // Timestamps go through appendTimestamp, whereas contractMonth and contractYear use the
        // plain append for ints.
        appendTimestamp(builder, "expirationDate", expirationDate);
        appendTimestamp(builder, "firstTradedDate", firstTradedDate);
        appendTimestamp(builder, "lastTradedDate", lastTradedDate);
        appendTimestamp(builder, "rollDate", rollDate);
        appendTimestamp(builder, "firstNoticeDate", firstNoticeDate);
        append(builder, "contractMonth", contractMonth);
        append(builder, "contractYear", contractYear);
    }
}
