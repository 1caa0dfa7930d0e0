/*
 * Specialises the decoder for bonds. The base class decodes the generic instrument fields and the
 * extra attributes, and copySpecificInstrument adds the bond fields to the same reused update.
 */
package lansaren.ember.service.smd.decoder;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CachedFactory;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.MutableBondUpdate;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.timebase.api.messages.securities.Bond;
import lansaren.util.collections.generated.ObjectArrayList;

public class BondDecoder extends AbstractDecoder<Bond, MutableBondUpdate> {
    public BondDecoder(CurrencyMetadataProvider currencyMetadataProvider) {
        super(Bond.class, new MutableBondUpdate(), currencyMetadataProvider);
    }

    /**
     * Shares the attribute list and factories passed in, which the base class clears at the start
     * of every decode.
     */
    public BondDecoder(
        CurrencyMetadataProvider currencyMetadataProvider,
        ObjectArrayList<InstrumentAttribute> attributes,
        CachedFactory<MutableInstrumentAttribute> attributeFactory,
        CachedFactory<AsciiStringBuilder> sequenceFactory
    ) {
        super(Bond.class, new MutableBondUpdate(), currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
    }

    /**
     * Copies issuer, par amount, coupon, coupon frequency, maturity, settlement days, first coupon
     * date and coupon dates from the decoded bond. These values pass through as returned by the
     * bond's getters. Multiplier and tick, by contrast, are converted to Decimal64 in the base
     * class.
     */
    @Override
    protected void copySpecificInstrument(
            Bond instrument,
            MutableBondUpdate update,
            ObjectArrayList<InstrumentAttribute> attributes
    ) {
        update.setIssuer(instrument.getIssuer());
        update.setParAmount(instrument.getParAmount());
        update.setCoupon(instrument.getCoupon());
        update.setCouponFrequency(instrument.getCouponFrequency());
        update.setMaturity(instrument.getMaturity());
        update.setDaysToSettle(instrument.getDaysToSettle());
        update.setFirstCouponDate(instrument.getFirstCouponDate());
        update.setCouponDates(instrument.getCouponDates());
    }
}
