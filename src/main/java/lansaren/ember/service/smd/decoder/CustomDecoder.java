/*
 * Decodes a CustomInstrument message into a MutableCustomInstrumentUpdate through AbstractDecoder,
 * copying only the custom type as the instrument-specific field.
 */
package lansaren.ember.service.smd.decoder;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CachedFactory;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.MutableCustomInstrumentUpdate;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.timebase.api.messages.securities.CustomInstrument;
import lansaren.util.collections.generated.ObjectArrayList;

public class CustomDecoder extends AbstractDecoder<CustomInstrument, MutableCustomInstrumentUpdate> {

    /**
     * Each decoder owns a new update object, which it gives to AbstractDecoder together with the
     * metadata provider.
     */
    public CustomDecoder(CurrencyMetadataProvider currencyMetadataProvider) {
        super(CustomInstrument.class, new MutableCustomInstrumentUpdate(), currencyMetadataProvider);
    }

    /**
     * Adds the shared attribute list and the two CachedFactory pools to what AbstractDecoder
     * receives.
     */
    public CustomDecoder(CurrencyMetadataProvider currencyMetadataProvider, ObjectArrayList<InstrumentAttribute> attributes, CachedFactory<MutableInstrumentAttribute> attributeFactory, CachedFactory<AsciiStringBuilder> sequenceFactory) {
        super(CustomInstrument.class, new MutableCustomInstrumentUpdate(), currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
    }

    @Override
    protected void copySpecificInstrument(CustomInstrument instrument, MutableCustomInstrumentUpdate update, ObjectArrayList<InstrumentAttribute> attributes) {
        // The custom type goes across unchanged, with no conversion or check.
        update.setCustomType(instrument.getCustomType());
    }
}
