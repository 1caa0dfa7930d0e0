/*
 * Decodes a Currency security message into a MutableCurrencyUpdate by plugging currency-specific
 * copying into AbstractDecoder. The copying sets the converted currency type, the pricing source,
 * the inverse-quoted flag and a base currency held as a long. Two static convert overloads
 * translate the currency type enum in each direction between the timebase and ember message
 * models, and they need no decoder instance.
 */
package lansaren.ember.service.smd.decoder;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CachedFactory;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.MutableCurrencyUpdate;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.timebase.api.messages.securities.Currency;
import lansaren.util.collections.generated.ObjectArrayList;

public class CurrencyDecoder extends AbstractDecoder<Currency, MutableCurrencyUpdate> {

    /**
     * Each decoder gets its own new MutableCurrencyUpdate here, which it hands to AbstractDecoder
     * along with the currency metadata provider.
     */
    public CurrencyDecoder(CurrencyMetadataProvider currencyMetadataProvider) {
        super(Currency.class, new MutableCurrencyUpdate(), currencyMetadataProvider);
    }

    /**
     * Also passes the given attribute list and the CachedFactory pools for attributes and ASCII
     * sequences through to AbstractDecoder.
     */
    public CurrencyDecoder(CurrencyMetadataProvider currencyMetadataProvider, ObjectArrayList<InstrumentAttribute> attributes, CachedFactory<MutableInstrumentAttribute> attributeFactory, CachedFactory<AsciiStringBuilder> sequenceFactory) {
        super(Currency.class, new MutableCurrencyUpdate(), currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
    }

    @Override
    protected void copySpecificInstrument(Currency instrument, MutableCurrencyUpdate update, ObjectArrayList<InstrumentAttribute> attributes) {
        update.setCurrencyType(convert(instrument.getCurrencyType()));
        update.setPricingSource(instrument.getPricingSource());
        update.setInverseQuoted(instrument.getInverseQuoted());
        // The base currency ends up as a long from either source: the alphanumeric field is taken
        // as is when the message has it, and otherwise the inherited decodeCurrency turns
        // getBaseCurrency into one.
        long baseCurrency;
        if (instrument.hasBaseCurrencyAlphanumeric()) {
            baseCurrency = instrument.getBaseCurrencyAlphanumeric();
        } else {
            baseCurrency = decodeCurrency(instrument.getBaseCurrency());
        }
        update.setBaseCurrency(baseCurrency);
    }

    /**
     * Maps by constant name, so timebase CROSS returns ember CROSS. Null returns null, and any
     * other constant throws IllegalArgumentException.
     */
    public static lansaren.ember.message.smd.CurrencyType convert(lansaren.timebase.api.messages.securities.CurrencyType currencyType) {
        if (currencyType == null) {
            return null;
        }

        switch (currencyType) {
            case SPOT:
                return lansaren.ember.message.smd.CurrencyType.SPOT;
            case CROSS:
                return lansaren.ember.message.smd.CurrencyType.CROSS;

            default:
                throw new IllegalArgumentException("Unsupported currency type.");
        }
    }

    /**
     * Works like the overload above in the other direction, with the same null and exception
     * rules, so a value passed through both returns unchanged.
     */
    public static lansaren.timebase.api.messages.securities.CurrencyType convert(lansaren.ember.message.smd.CurrencyType currencyType) {
        if (currencyType == null) {
            return null;
        }

        switch (currencyType) {
            case SPOT:
                return lansaren.timebase.api.messages.securities.CurrencyType.SPOT;
            case CROSS:
                return lansaren.timebase.api.messages.securities.CurrencyType.CROSS;

            default:
                throw new IllegalArgumentException("Unsupported currency type.");
        }
    }
}
