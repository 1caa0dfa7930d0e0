/*
 * Ties Index messages to a MutableIndexUpdate through AbstractDecoder, and adds no index-specific
 * fields.
 */
package lansaren.ember.service.smd.decoder;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CachedFactory;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.MutableIndexUpdate;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.timebase.api.messages.securities.Index;
import lansaren.util.collections.generated.ObjectArrayList;

public class IndexDecoder extends AbstractDecoder<Index, MutableIndexUpdate> {

    /**
     * A new update object is created here for each decoder and handed to AbstractDecoder.
     */
    public IndexDecoder(CurrencyMetadataProvider currencyMetadataProvider) {
        super(Index.class, new MutableIndexUpdate(), currencyMetadataProvider);
    }

    /**
     * Also forwards the attribute list and the CachedFactory pools to AbstractDecoder.
     */
    public IndexDecoder(CurrencyMetadataProvider currencyMetadataProvider, ObjectArrayList<InstrumentAttribute> attributes, CachedFactory<MutableInstrumentAttribute> attributeFactory, CachedFactory<AsciiStringBuilder> sequenceFactory) {
        super(Index.class, new MutableIndexUpdate(), currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
    }

    /**
     * The body is empty, so it sets no field on an index update.
     */
    @Override
    protected void copySpecificInstrument(Index instrument, MutableIndexUpdate update, ObjectArrayList<InstrumentAttribute> attributes) {
    }
}
