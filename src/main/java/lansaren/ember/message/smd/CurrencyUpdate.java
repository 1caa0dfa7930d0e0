/*
 * Instrument update for a currency: currency type, pricing source, inverse-quoted value, and a
 * base currency with a has-check beside it.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface CurrencyUpdate extends InstrumentUpdate {
    CurrencyType getCurrencyType();
    CharSequence getPricingSource();
    int getInverseQuoted();
    @Alphanumeric long getBaseCurrency();
    boolean hasBaseCurrency();
}
