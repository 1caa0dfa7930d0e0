/*
 * Decodes a CFD update: the common instrument fields through the base class, then the rollover
 * date and the underlying text, in the encoder's order.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class CfdUpdateDecoder extends InstrumentUpdateDecoder<MutableCfdUpdate> {

    public CfdUpdateDecoder(ObjectArrayList<InstrumentAttribute> attributes,
                            CachedFactory<InstrumentAttributeDecoder> attributeDecoders) {
        super(new MutableCfdUpdate(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableCfdUpdate message) {
        super.read(message);
        message.setRolloverDate(getLong());
        message.setUnderlying(getText());
    }
}
