/*
 * Read-only view of the fields every instrument update carries; the bond, currency, future and
 * other update types extend it.
 */
package lansaren.ember.message.smd;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.util.collections.generated.ObjectList;

public interface InstrumentUpdate {
    @Timestamp long getTimestamp();
    InstrumentType getInstrumentType();
    CharSequence getSymbol();
    CharSequence getExchange();
    CharSequence getBroker();
    CharSequence getName();
    @Decimal long getMultiplier();
    @Decimal long getTick();
    @Timestamp long getIssueDate();
    @Timestamp long getInactiveDate();
    CharSequence getCalendar();
    @Alphanumeric long getCurrency();
    boolean hasCurrency();
    ObjectList<InstrumentAttribute> getAttributes();
    /**
     * Implementations may narrow the return type; MutableBondUpdate returns a new
     * MutableBondUpdate built from itself.
     */
    InstrumentUpdate copy();
}
