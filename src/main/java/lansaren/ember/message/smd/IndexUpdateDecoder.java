/*
 * Decodes an index update with the inherited read alone, since an index has no fields beyond the
 * common ones.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class IndexUpdateDecoder extends InstrumentUpdateDecoder<MutableIndexUpdate> {

    public IndexUpdateDecoder(ObjectArrayList<InstrumentAttribute> attributes,
                              CachedFactory<InstrumentAttributeDecoder> attributeDecoders) {
        super(new MutableIndexUpdate(), attributes, attributeDecoders);
    }
}
