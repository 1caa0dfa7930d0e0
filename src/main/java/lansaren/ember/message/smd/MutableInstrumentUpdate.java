/*
 * Abstract base for the mutable instrument updates in this package: it holds the fields the
 * instrument kinds share, including a list of key-value attributes, and supplies the common copy,
 * equality, hashing and text output. Subclasses extend copyFrom, equals and appendTo by calling
 * the base version first and then handling their own fields, while toString stays here and picks
 * up their fields through the overridden appendTo. Primitive fields use MIN_VALUE or
 * Decimal64Utils.NULL as unset markers, and reference fields start as null.
 */
package lansaren.ember.message.smd;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.util.collections.generated.ObjectList;

import java.util.Objects;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;
import static lansaren.ember.message.common.MessageUtil.appendDecimal;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;
import static lansaren.ember.message.common.MessageUtil.copyOf;
import static lansaren.ember.message.common.MessageUtil.hash;
import static lansaren.ember.message.common.MessageUtil.same;

public abstract class MutableInstrumentUpdate implements InstrumentUpdate {

    /**
     * Long.MIN_VALUE is the unset marker for timestamp, issueDate and inactiveDate.
     */
    private @Timestamp long timestamp = Long.MIN_VALUE;
    private InstrumentType instrumentType;
    private CharSequence symbol;
    private CharSequence exchange;
    private CharSequence broker;
    private CharSequence name;
    /**
     * Multiplier and tick are decimals packed into a long; Decimal64Utils.NULL, the library's null
     * value, marks them as unset.
     */
    private @Decimal long multiplier = Decimal64Utils.NULL;
    private @Decimal long tick = Decimal64Utils.NULL;
    private @Timestamp long issueDate = Long.MIN_VALUE;
    private @Timestamp long inactiveDate = Long.MIN_VALUE;
    private CharSequence calendar;
    /**
     * The currency is packed into a long; hasCurrency reports it unset while it equals
     * Long.MIN_VALUE.
     */
    private @Alphanumeric long currency = Long.MIN_VALUE;
    /**
     * May be null; equals compares it with Objects.equals, so two null lists match.
     */
    private ObjectList<InstrumentAttribute> attributes;

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public InstrumentType getInstrumentType() { return instrumentType; }
    public void setInstrumentType(InstrumentType instrumentType) { this.instrumentType = instrumentType; }

    public CharSequence getSymbol() { return symbol; }
    public void setSymbol(CharSequence symbol) { this.symbol = symbol; }

    public CharSequence getExchange() { return exchange; }
    public void setExchange(CharSequence exchange) { this.exchange = exchange; }

    public CharSequence getBroker() { return broker; }
    public void setBroker(CharSequence broker) { this.broker = broker; }

    public CharSequence getName() { return name; }
    public void setName(CharSequence name) { this.name = name; }

    public long getMultiplier() { return multiplier; }
    public void setMultiplier(long multiplier) { this.multiplier = multiplier; }

    public long getTick() { return tick; }
    public void setTick(long tick) { this.tick = tick; }

    public long getIssueDate() { return issueDate; }
    public void setIssueDate(long issueDate) { this.issueDate = issueDate; }

    public long getInactiveDate() { return inactiveDate; }
    public void setInactiveDate(long inactiveDate) { this.inactiveDate = inactiveDate; }

    public CharSequence getCalendar() { return calendar; }
    public void setCalendar(CharSequence calendar) { this.calendar = calendar; }

    public long getCurrency() { return currency; }
    public boolean hasCurrency() { return currency != Long.MIN_VALUE; }
    public void setCurrency(long currency) { this.currency = currency; }

    public ObjectList<InstrumentAttribute> getAttributes() { return attributes; }
    public void setAttributes(ObjectList<InstrumentAttribute> attributes) { this.attributes = attributes; }

    /**
     * Text fields and the attribute list go through copyOf, with MutableInstrumentAttribute::new
     * passed as the element factory for the list; enum, primitive and decimal fields are assigned
     * directly.
     */
    public void copyFrom(InstrumentUpdate message) {
        timestamp = message.getTimestamp();
        instrumentType = message.getInstrumentType();
        symbol = copyOf(message.getSymbol());
        exchange = copyOf(message.getExchange());
        broker = copyOf(message.getBroker());
        name = copyOf(message.getName());
        multiplier = message.getMultiplier();
        tick = message.getTick();
        issueDate = message.getIssueDate();
        inactiveDate = message.getInactiveDate();
        calendar = copyOf(message.getCalendar());
        currency = message.getCurrency();
        attributes = copyOf(message.getAttributes(), MutableInstrumentAttribute::new);
    }

    /** Compares the content; the timestamp is left out. */
    @Override
    public boolean equals(Object o) {
        // Comparing getClass rather than using instanceof means a future update never equals an
        // option update even when the shared fields match, and each subclass relies on this check
        // before its own cast.
        if (o == null || o.getClass() != getClass())
            return false;
        final MutableInstrumentUpdate that = (MutableInstrumentUpdate) o;
        // Decimal fields are compared by their raw long encoding with ==, not by numeric value.
        return instrumentType == that.instrumentType
                && same(symbol, that.symbol)
                && same(exchange, that.exchange)
                && same(broker, that.broker)
                && same(name, that.name)
                && multiplier == that.multiplier
                && tick == that.tick
                && issueDate == that.issueDate
                && inactiveDate == that.inactiveDate
                && same(calendar, that.calendar)
                && currency == that.currency
                && Objects.equals(attributes, that.attributes);
    }

    @Override
    public int hashCode() {
        // Only symbol and instrumentType feed the hash; both are compared in equals, and the
        // timestamp, which equals ignores, stays out. For a symbol hashing to 5 and a null type,
        // the result is 31 * 5 + 0 = 155.
        return 31 * hash(symbol) + Objects.hashCode(instrumentType);
    }

    @Override
    public String toString() {
        // The runtime subclass's simple name opens the text, and the virtual appendTo call adds
        // that subclass's own fields after the base ones.
        final StringBuilder builder = new StringBuilder(getClass().getSimpleName()).append('{');
        appendTo(builder);
        return builder.append('}').toString();
    }

    protected void appendTo(StringBuilder builder) {
        // The timestamp is printed even though equals ignores it.
        appendTimestamp(builder, "timestamp", timestamp);
        append(builder, "instrumentType", instrumentType);
        append(builder, "symbol", symbol);
        append(builder, "exchange", exchange);
        append(builder, "broker", broker);
        append(builder, "name", name);
        appendDecimal(builder, "multiplier", multiplier);
        appendDecimal(builder, "tick", tick);
        appendTimestamp(builder, "issueDate", issueDate);
        appendTimestamp(builder, "inactiveDate", inactiveDate);
        append(builder, "calendar", calendar);
        appendAlphanumeric(builder, "currency", currency);
        append(builder, "attributes", attributes);
    }
}
