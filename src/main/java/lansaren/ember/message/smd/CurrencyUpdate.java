package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface CurrencyUpdate extends InstrumentUpdate {
    CurrencyType getCurrencyType();
    boolean hasCurrencyType();
    CharSequence getPricingSource();
    boolean hasPricingSource();
    int getInverseQuoted();
    @Alphanumeric long getBaseCurrency();
    boolean hasBaseCurrency();
}
