// Stand-in for the maker's currency metadata service (lansaren.currency.api): finds a currency by its numeric code.
package lansaren.currency.api;

import lansaren.timebase.api.messages.currency.Currency;

public interface CurrencyMetadataProvider {
    /** The currency with the numeric (ISO 4217) code, or null. */
    Currency getCurrency(int code);
}
