/*
 * Decodes an equity update with the inherited read alone, since an equity carries no fields beyond
 * the common ones.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class EquityUpdateDecoder extends InstrumentUpdateDecoder<MutableEquityUpdate> {

    public EquityUpdateDecoder(ObjectArrayList<InstrumentAttribute> attributes,
                               CachedFactory<InstrumentAttributeDecoder> attributeDecoders) {
        super(new MutableEquityUpdate(), attributes, attributeDecoders);
    }
}
