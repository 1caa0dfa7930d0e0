// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a currency pair; "currency" (in GenericInstrument) is the term currency, "baseCurrency" the base one.
package lansaren.timebase.api.messages.securities;

import lansaren.anvil.util.annotation.Alphanumeric;

public class Currency extends GenericInstrument {
    private CurrencyType currencyType;
    private CharSequence pricingSource;
    private byte inverseQuoted;
    @Alphanumeric
    private long baseCurrency = Long.MIN_VALUE;
    private short baseCurrencyCode = Short.MIN_VALUE;

    public CurrencyType getCurrencyType() {
        return currencyType;
    }

    public CharSequence getPricingSource() {
        return pricingSource;
    }

    public byte getInverseQuoted() {
        return inverseQuoted;
    }

    public boolean hasBaseCurrencyAlphanumeric() {
        return baseCurrency != Long.MIN_VALUE;
    }

    public long getBaseCurrencyAlphanumeric() {
        return baseCurrency;
    }

    public short getBaseCurrency() {
        return baseCurrencyCode;
    }
}
