/*
 * Reads the header for trade API messages: source id, destination id, instrument type, timestamp,
 * sequence and the custom attribute list. Each decoder here that overrides read calls super.read
 * before reading its own fields, so this header comes first in the payload.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.ember.message.common.MessageDecoder;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.util.collections.generated.ObjectArrayList;

public abstract class TradeApiMessageDecoder<M extends MutableTradeApiMessage> extends MessageDecoder<M> {

    private static final InstrumentType[] INSTRUMENT_TYPE_VALUES = InstrumentType.values();

    /**
     * The list and the decoder factory come from the constructor and are passed to getList on
     * every read. The caller therefore decides whether they are shared between decoders.
     */
    private final ObjectArrayList<CustomAttribute> attributes;
    private final CachedFactory<CustomAttributeDecoder> attributeDecoders;

    protected TradeApiMessageDecoder(M message,
                                     ObjectArrayList<CustomAttribute> attributes,
                                     CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(message);
        this.attributes = attributes;
        this.attributeDecoders = attributeDecoders;
    }

    @Override
    protected void read(M message) {
        message.setSourceId(getLong());
        message.setDestinationId(getLong());
        message.setInstrumentType(getEnum(INSTRUMENT_TYPE_VALUES));
        message.setTimestamp(getLong());
        message.setSequence(getLong());
        // Attributes are read last, matching the encoder's putList after the sequence.
        message.setAttributes(getList(attributes, attributeDecoders));
    }
}
