/*
 * Decodes a currency update: the common fields through the base class, then currency type, pricing
 * source, the inverse-quoted int and base currency, matching CurrencyUpdateEncoder's order.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class CurrencyUpdateDecoder extends InstrumentUpdateDecoder<MutableCurrencyUpdate> {

    /**
     * Taken once, so getEnum needs no fresh values() copy per message.
     */
    private static final CurrencyType[] CURRENCY_TYPE_VALUES = CurrencyType.values();

    public CurrencyUpdateDecoder(ObjectArrayList<InstrumentAttribute> attributes,
                                 CachedFactory<InstrumentAttributeDecoder> attributeDecoders) {
        super(new MutableCurrencyUpdate(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableCurrencyUpdate message) {
        super.read(message);
        message.setCurrencyType(getEnum(CURRENCY_TYPE_VALUES));
        message.setPricingSource(getText());
        message.setInverseQuoted(getInt());
        message.setBaseCurrency(getLong());
    }
}
