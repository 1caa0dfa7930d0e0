/*
 * Decodes an ETF message into a MutableEtfUpdate through AbstractDecoder, copying the underlying
 * and the leverage as the fund-specific fields.
 */
package lansaren.ember.service.smd.decoder;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CachedFactory;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.MutableEtfUpdate;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.timebase.api.messages.securities.ETF;
import lansaren.util.collections.generated.ObjectArrayList;

public class EtfDecoder extends AbstractDecoder<ETF, MutableEtfUpdate> {

    /**
     * Creates one new update object for this decoder and passes it to AbstractDecoder with the
     * metadata provider.
     */
    public EtfDecoder(CurrencyMetadataProvider currencyMetadataProvider) {
        super(ETF.class, new MutableEtfUpdate(), currencyMetadataProvider);
    }

    /**
     * Also forwards the attribute list and the CachedFactory pools for attributes and ASCII
     * sequences.
     */
    public EtfDecoder(CurrencyMetadataProvider currencyMetadataProvider, ObjectArrayList<InstrumentAttribute> attributes, CachedFactory<MutableInstrumentAttribute> attributeFactory, CachedFactory<AsciiStringBuilder> sequenceFactory) {
        super(ETF.class, new MutableEtfUpdate(), currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
    }

    @Override
    protected void copySpecificInstrument(ETF instrument, MutableEtfUpdate update, ObjectArrayList<InstrumentAttribute> attributes) {
        // Both values pass through unchanged, with no conversion or range check.
        update.setUnderlying(instrument.getUnderlying());
        update.setLeverage(instrument.getLeverage());
    }
}
