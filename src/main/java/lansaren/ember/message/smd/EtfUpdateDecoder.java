/*
 * Decodes an ETF update: the common fields through the base class, then the underlying text and
 * the leverage double, the order EtfUpdateEncoder writes them.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class EtfUpdateDecoder extends InstrumentUpdateDecoder<MutableEtfUpdate> {

    public EtfUpdateDecoder(ObjectArrayList<InstrumentAttribute> attributes,
                            CachedFactory<InstrumentAttributeDecoder> attributeDecoders) {
        super(new MutableEtfUpdate(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableEtfUpdate message) {
        super.read(message);
        message.setUnderlying(getText());
        message.setLeverage(getDouble());
    }
}
