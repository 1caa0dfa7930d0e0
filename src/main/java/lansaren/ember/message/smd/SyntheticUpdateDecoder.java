/*
 * Decodes a synthetic instrument update into the single MutableSyntheticUpdate handed to the base
 * decoder. The inherited instrument decoder reads the common fields first, then this class reads
 * the rule text and the leg list. The caller supplies the attribute and leg lists and both decoder
 * caches.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class SyntheticUpdateDecoder extends InstrumentUpdateDecoder<MutableSyntheticUpdate> {

    private final ObjectArrayList<SyntheticLeg> legs;
    private final CachedFactory<SyntheticLegDecoder> legDecoders;

    public SyntheticUpdateDecoder(ObjectArrayList<InstrumentAttribute> attributes,
                                  ObjectArrayList<SyntheticLeg> legs,
                                  CachedFactory<InstrumentAttributeDecoder> attributeDecoders,
                                  CachedFactory<SyntheticLegDecoder> legDecoders) {
        super(new MutableSyntheticUpdate(), attributes, attributeDecoders);
        this.legs = legs;
        this.legDecoders = legDecoders;
    }

    @Override
    protected void read(MutableSyntheticUpdate message) {
        // The common fields precede the rule and legs in the byte stream, so these two must be
        // read after them and in the order SyntheticUpdateEncoder writes them.
        super.read(message);
        message.setRule(getText());
        message.setLegs(getList(legs, legDecoders));
    }
}
