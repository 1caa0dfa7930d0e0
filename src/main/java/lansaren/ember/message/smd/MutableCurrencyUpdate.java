/*
 * Holds a currency instrument update as a mutable message, extending the base instrument fields
 * with a currency type, a pricing source, an inverseQuoted int and a base currency packed into a
 * long. The copy constructor and copy() both go through copyFrom, which fills the base part before
 * these fields. equals and appendTo likewise defer to the base class first and then handle the
 * four fields here.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Alphanumeric;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;
import static lansaren.ember.message.common.MessageUtil.copyOf;
import static lansaren.ember.message.common.MessageUtil.same;

public class MutableCurrencyUpdate extends MutableInstrumentUpdate implements CurrencyUpdate {

    private CurrencyType currencyType;
    private CharSequence pricingSource;
    private int inverseQuoted;
    /**
     * Long.MIN_VALUE marks the base currency as absent; hasBaseCurrency tests for exactly this
     * value, so explicitly setting Long.MIN_VALUE also reads as absent.
     */
    private @Alphanumeric long baseCurrency = Long.MIN_VALUE;

    public MutableCurrencyUpdate() {
    }

    public MutableCurrencyUpdate(CurrencyUpdate message) {
        copyFrom(message);
    }

    public CurrencyType getCurrencyType() { return currencyType; }
    public void setCurrencyType(CurrencyType currencyType) { this.currencyType = currencyType; }

    public CharSequence getPricingSource() { return pricingSource; }
    public void setPricingSource(CharSequence pricingSource) { this.pricingSource = pricingSource; }

    public int getInverseQuoted() { return inverseQuoted; }
    public void setInverseQuoted(int inverseQuoted) { this.inverseQuoted = inverseQuoted; }

    public long getBaseCurrency() { return baseCurrency; }
    public boolean hasBaseCurrency() { return baseCurrency != Long.MIN_VALUE; }
    public void setBaseCurrency(long baseCurrency) { this.baseCurrency = baseCurrency; }

    public void copyFrom(CurrencyUpdate message) {
        super.copyFrom(message);
        currencyType = message.getCurrencyType();
        pricingSource = copyOf(message.getPricingSource());
        inverseQuoted = message.getInverseQuoted();
        // The enum and primitive fields are assigned directly; only pricingSource goes through
        // copyOf.
        baseCurrency = message.getBaseCurrency();
    }

    @Override
    public MutableCurrencyUpdate copy() {
        return new MutableCurrencyUpdate(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        // The cast cannot fail: the base equals returns false for null or for any object whose
        // class differs from this one.
        final MutableCurrencyUpdate that = (MutableCurrencyUpdate) o;
        // The currency type is an enum and the base currency a packed long, so both compare with
        // ==, while the pricing source text goes through same.
        return currencyType == that.currencyType
                && same(pricingSource, that.pricingSource)
                && inverseQuoted == that.inverseQuoted
                && baseCurrency == that.baseCurrency;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "currencyType", currencyType);
        append(builder, "pricingSource", pricingSource);
        append(builder, "inverseQuoted", inverseQuoted);
        appendAlphanumeric(builder, "baseCurrency", baseCurrency);
    }
}
