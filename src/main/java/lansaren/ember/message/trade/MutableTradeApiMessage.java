/*
 * Abstract base for the mutable trade messages, holding the routing and ordering fields its
 * subclasses share: source and destination ids, instrument type, timestamp, sequence number and a
 * list of custom attributes. Empty values are Long.MIN_VALUE for the longs and null for the
 * references, and reuse restores them so one object can be refilled. toString writes the simple
 * class name and braces and delegates the inside to appendTo, which subclasses override, calling
 * super first, so base fields print before their own.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.util.collections.generated.ObjectList;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public abstract class MutableTradeApiMessage implements TradeApiMessage {

    private @Alphanumeric long sourceId = Long.MIN_VALUE;
    private @Alphanumeric long destinationId = Long.MIN_VALUE;
    private InstrumentType instrumentType;
    private @Timestamp long timestamp = Long.MIN_VALUE;
    private long sequence = Long.MIN_VALUE;
    private ObjectList<CustomAttribute> attributes;

    public long getSourceId() { return sourceId; }
    public boolean hasSourceId() { return sourceId != Long.MIN_VALUE; }
    public void setSourceId(long sourceId) { this.sourceId = sourceId; }

    public long getDestinationId() { return destinationId; }
    public boolean hasDestinationId() { return destinationId != Long.MIN_VALUE; }
    public void setDestinationId(long destinationId) { this.destinationId = destinationId; }

    public InstrumentType getInstrumentType() { return instrumentType; }
    public boolean hasInstrumentType() { return instrumentType != null; }
    public void setInstrumentType(InstrumentType instrumentType) { this.instrumentType = instrumentType; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public long getSequence() { return sequence; }
    public boolean hasSequence() { return sequence != Long.MIN_VALUE; }
    public void setSequence(long sequence) { this.sequence = sequence; }

    public ObjectList<CustomAttribute> getAttributes() { return attributes; }
    public boolean hasAttributes() { return attributes != null; }
    public void setAttributes(ObjectList<CustomAttribute> attributes) { this.attributes = attributes; }

    public void copyFrom(TradeApiMessage message) {
        sourceId = message.getSourceId();
        destinationId = message.getDestinationId();
        instrumentType = message.getInstrumentType();
        timestamp = message.getTimestamp();
        sequence = message.getSequence();
        // The attribute list is passed to copyOf together with MutableCustomAttribute::new, a
        // factory for mutable attribute objects; the other fields are primitives or an enum and
        // are assigned directly.
        attributes = copyOf(message.getAttributes(), MutableCustomAttribute::new);
    }

    /**
     * Sets every field back to the value its initializer gives, so a reused message reads like a
     * new one; subclasses override this and call super.reuse to keep that true for the base
     * fields.
     */
    public void reuse() {
        sourceId = Long.MIN_VALUE;
        destinationId = Long.MIN_VALUE;
        instrumentType = null;
        timestamp = Long.MIN_VALUE;
        sequence = Long.MIN_VALUE;
        attributes = null;
    }

    @Override
    public String toString() {
        // For example a MutableOrderRejectEvent prints its simple class name and an opening brace,
        // then the fields from every appendTo in the chain, then the closing brace.
        final StringBuilder builder = new StringBuilder(getClass().getSimpleName()).append('{');
        appendTo(builder);
        return builder.append('}').toString();
    }

    protected void appendTo(StringBuilder builder) {
        appendAlphanumeric(builder, "sourceId", sourceId);
        appendAlphanumeric(builder, "destinationId", destinationId);
        append(builder, "instrumentType", instrumentType);
        appendTimestamp(builder, "timestamp", timestamp);
        append(builder, "sequence", sequence);
        append(builder, "attributes", attributes);
    }
}
