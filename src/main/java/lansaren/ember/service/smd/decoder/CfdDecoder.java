/*
 * Specialises the decoder for CFDs, adding rollover date and underlying to the generic fields that
 * the base class copies into the reused update.
 */
package lansaren.ember.service.smd.decoder;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CachedFactory;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.MutableCfdUpdate;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.timebase.api.messages.securities.CFD;
import lansaren.util.collections.generated.ObjectArrayList;

public class CfdDecoder extends AbstractDecoder<CFD, MutableCfdUpdate> {
    public CfdDecoder(CurrencyMetadataProvider currencyMetadataProvider) {
        super(CFD.class, new MutableCfdUpdate(), currencyMetadataProvider);
    }

    /**
     * Takes shared attribute buffers, which the base class clears and recycles at the start of
     * every decode.
     */
    public CfdDecoder(
        CurrencyMetadataProvider currencyMetadataProvider,
        ObjectArrayList<InstrumentAttribute> attributes,
        CachedFactory<MutableInstrumentAttribute> attributeFactory,
        CachedFactory<AsciiStringBuilder> sequenceFactory
    ) {
        super(CFD.class, new MutableCfdUpdate(), currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
    }

    /**
     * Only these two CFD fields are copied. Every other value on the update comes from the generic
     * copy or from the attributes.
     */
    @Override
    protected void copySpecificInstrument(
            CFD instrument,
            MutableCfdUpdate update,
            ObjectArrayList<InstrumentAttribute> attributes
    ) {
        update.setRolloverDate(instrument.getRolloverDate());
        update.setUnderlying(instrument.getUnderlying());
    }
}
