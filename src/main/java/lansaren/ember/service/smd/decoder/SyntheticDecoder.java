/*
 * Decodes an ExchangeTradedSynthetic message into a MutableSyntheticUpdate through
 * AbstractDecoder. It stores the rule text and also parses that same rule into legs with a
 * SyntheticParserImpl held by the decoder.
 */
package lansaren.ember.service.smd.decoder;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CachedFactory;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.ember.message.smd.MutableSyntheticUpdate;
import lansaren.ember.service.smd.parser.SyntheticParserImpl;
import lansaren.timebase.api.messages.securities.ExchangeTradedSynthetic;
import lansaren.util.collections.generated.ObjectArrayList;

public class SyntheticDecoder extends AbstractDecoder<ExchangeTradedSynthetic, MutableSyntheticUpdate> {

    /**
     * Built with the field, so every decoder has its own parser whichever constructor made it.
     */
    private SyntheticParserImpl parser = new SyntheticParserImpl();

    /**
     * Creates a new update object for this decoder and passes it to AbstractDecoder.
     */
    public SyntheticDecoder(CurrencyMetadataProvider currencyMetadataProvider) {
        super(ExchangeTradedSynthetic.class, new MutableSyntheticUpdate(), currencyMetadataProvider);
    }

    /**
     * Also forwards the attribute list and the CachedFactory pools for attributes and ASCII
     * sequences.
     */
    public SyntheticDecoder(CurrencyMetadataProvider currencyMetadataProvider, ObjectArrayList<InstrumentAttribute> attributes, CachedFactory<MutableInstrumentAttribute> attributeFactory, CachedFactory<AsciiStringBuilder> sequenceFactory) {
        super(ExchangeTradedSynthetic.class, new MutableSyntheticUpdate(), currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
    }

    @Override
    protected void copySpecificInstrument(ExchangeTradedSynthetic instrument, MutableSyntheticUpdate update, ObjectArrayList<InstrumentAttribute> attributes) {
        // The rule is set before parsing. If parse throws, the update already holds the new rule
        // but not its legs. The legs come from the same rule string, so the two agree when parsing
        // succeeds.
        update.setRule(instrument.getRule());
        update.setLegs(parser.parse(instrument.getRule()));
    }
}
