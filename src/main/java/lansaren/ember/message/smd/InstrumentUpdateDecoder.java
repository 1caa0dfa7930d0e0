/*
 * Reads the common instrument fields that begin every instrument update, in the order
 * InstrumentUpdateEncoder writes them. Subclasses call super.read first and then read their own
 * fields. The attribute list and its element decoders come in through the constructor, so one set
 * can be handed to several decoders.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.CachedFactory;
import lansaren.ember.message.common.MessageDecoder;
import lansaren.util.collections.generated.ObjectArrayList;

public abstract class InstrumentUpdateDecoder<M extends MutableInstrumentUpdate> extends MessageDecoder<M> {

    /**
     * Taken once, so getEnum can look up instrument types without a values() copy per message.
     */
    private static final InstrumentType[] INSTRUMENT_TYPE_VALUES = InstrumentType.values();

    private final ObjectArrayList<InstrumentAttribute> attributes;
    private final CachedFactory<InstrumentAttributeDecoder> attributeDecoders;

    protected InstrumentUpdateDecoder(M message,
                                      ObjectArrayList<InstrumentAttribute> attributes,
                                      CachedFactory<InstrumentAttributeDecoder> attributeDecoders) {
        super(message);
        this.attributes = attributes;
        this.attributeDecoders = attributeDecoders;
    }

    @Override
    protected void read(M message) {
        message.setTimestamp(getLong());
        message.setInstrumentType(getEnum(INSTRUMENT_TYPE_VALUES));
        message.setSymbol(getText());
        message.setExchange(getText());
        message.setBroker(getText());
        message.setName(getText());
        message.setMultiplier(getLong());
        message.setTick(getLong());
        message.setIssueDate(getLong());
        message.setInactiveDate(getLong());
        message.setCalendar(getText());
        message.setCurrency(getLong());
        // The attribute list is read last, after every fixed and text field, mirroring the
        // encoder.
        message.setAttributes(getList(attributes, attributeDecoders));
    }
}
