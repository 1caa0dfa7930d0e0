package lansaren.ember.service.price.api;

import lansaren.anvil.util.Disposable;

import javax.annotation.Nonnull;

/**
 * Last prices of instruments and rates of currencies.
 */
public interface PricingService extends CurrencyConversionService, Disposable {

    /** The prices of the symbol, created empty on first use. */
    @Nonnull
    PriceInfo getInstrumentPrices(CharSequence symbol);
}
