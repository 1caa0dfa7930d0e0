package lansaren.ember.service.price.api;

import lansaren.anvil.util.annotation.Alphanumeric;

import javax.annotation.Nullable;

/**
 * Rates of currencies against the main currency.
 */
public interface CurrencyConversionService {

    /** Null when no rate of the currency is known. */
    @Nullable
    CurrencyRate getCurrencyRate(@Alphanumeric long currency);
}
