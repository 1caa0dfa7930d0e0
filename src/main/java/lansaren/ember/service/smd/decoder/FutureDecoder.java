/*
 * Decodes a Future message into a MutableFutureUpdate through AbstractDecoder. The
 * contract-specific fields are copied one to one: root symbol, contract months, the expiration,
 * trading, roll and first-notice dates, and the contract month and year.
 */
package lansaren.ember.service.smd.decoder;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CachedFactory;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.MutableFutureUpdate;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.timebase.api.messages.securities.Future;
import lansaren.util.collections.generated.ObjectArrayList;

public class FutureDecoder extends AbstractDecoder<Future, MutableFutureUpdate> {

    /**
     * Creates a new update object for this decoder, used as the target of each copy.
     */
    public FutureDecoder(CurrencyMetadataProvider currencyMetadataProvider) {
        super(Future.class, new MutableFutureUpdate(), currencyMetadataProvider);
    }

    /**
     * Also forwards the attribute list and the CachedFactory pools to AbstractDecoder.
     */
    public FutureDecoder(CurrencyMetadataProvider currencyMetadataProvider, ObjectArrayList<InstrumentAttribute> attributes, CachedFactory<MutableInstrumentAttribute> attributeFactory, CachedFactory<AsciiStringBuilder> sequenceFactory) {
        super(Future.class, new MutableFutureUpdate(), currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
    }

    @Override
    protected void copySpecificInstrument(Future instrument, MutableFutureUpdate update, ObjectArrayList<InstrumentAttribute> attributes) {
        // Each getter feeds the matching setter unchanged, and no date order or consistency
        // between fields is checked here.
        update.setRootSymbol(instrument.getRootSymbol());
        update.setContractMonths(instrument.getContractMonths());
        update.setExpirationDate(instrument.getExpirationDate());
        update.setFirstTradedDate(instrument.getFirstTradedDate());
        update.setLastTradedDate(instrument.getLastTradedDate());
        update.setRollDate(instrument.getRollDate());
        update.setFirstNoticeDate(instrument.getFirstNoticeDate());
        update.setContractMonth(instrument.getContractMonth());
        update.setContractYear(instrument.getContractYear());
    }
}
