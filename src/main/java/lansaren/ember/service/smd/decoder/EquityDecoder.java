/*
 * Ties Equity messages to a MutableEquityUpdate through AbstractDecoder, and sets no
 * equity-specific fields of its own.
 */
package lansaren.ember.service.smd.decoder;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CachedFactory;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.MutableEquityUpdate;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.timebase.api.messages.securities.Equity;
import lansaren.util.collections.generated.ObjectArrayList;

public class EquityDecoder extends AbstractDecoder<Equity, MutableEquityUpdate> {

    /**
     * A new MutableEquityUpdate is created here for each decoder and handed to AbstractDecoder.
     */
    public EquityDecoder(CurrencyMetadataProvider currencyMetadataProvider) {
        super(Equity.class, new MutableEquityUpdate(), currencyMetadataProvider);
    }

    /**
     * Also forwards the attribute list and the CachedFactory pools to AbstractDecoder.
     */
    public EquityDecoder(CurrencyMetadataProvider currencyMetadataProvider, ObjectArrayList<InstrumentAttribute> attributes, CachedFactory<MutableInstrumentAttribute> attributeFactory, CachedFactory<AsciiStringBuilder> sequenceFactory) {
        super(Equity.class, new MutableEquityUpdate(), currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
    }

    /**
     * The override's body is empty, so it sets no field on an equity update.
     */
    @Override
    protected void copySpecificInstrument(Equity instrument, MutableEquityUpdate update, ObjectArrayList<InstrumentAttribute> attributes) {
    }
}
