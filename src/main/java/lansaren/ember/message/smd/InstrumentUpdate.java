package lansaren.ember.message.smd;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.util.collections.generated.ObjectList;

public interface InstrumentUpdate {
    @Timestamp long getTimestamp();
    boolean hasTimestamp();
    InstrumentType getInstrumentType();
    boolean hasInstrumentType();
    CharSequence getSymbol();
    boolean hasSymbol();
    CharSequence getExchange();
    boolean hasExchange();
    CharSequence getBroker();
    boolean hasBroker();
    CharSequence getName();
    boolean hasName();
    @Decimal long getMultiplier();
    boolean hasMultiplier();
    @Decimal long getTick();
    boolean hasTick();
    @Timestamp long getIssueDate();
    boolean hasIssueDate();
    @Timestamp long getInactiveDate();
    boolean hasInactiveDate();
    CharSequence getCalendar();
    boolean hasCalendar();
    @Alphanumeric long getCurrency();
    boolean hasCurrency();
    ObjectList<InstrumentAttribute> getAttributes();
    boolean hasAttributes();
    InstrumentUpdate copy();
}
