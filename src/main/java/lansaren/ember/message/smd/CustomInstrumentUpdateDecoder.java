/*
 * Decodes a custom instrument update: the common fields through the base class, then the custom
 * type text, which is the last field the encoder writes.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class CustomInstrumentUpdateDecoder extends InstrumentUpdateDecoder<MutableCustomInstrumentUpdate> {

    public CustomInstrumentUpdateDecoder(ObjectArrayList<InstrumentAttribute> attributes,
                                         CachedFactory<InstrumentAttributeDecoder> attributeDecoders) {
        super(new MutableCustomInstrumentUpdate(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableCustomInstrumentUpdate message) {
        super.read(message);
        message.setCustomType(getText());
    }
}
