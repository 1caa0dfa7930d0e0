package lansaren.ember.service.price.api;

import com.epam.deltix.dfp.Decimal;

/**
 * Converts amounts of one currency to and from the main currency.
 */
public interface CurrencyRate {

    /**
     * Both directions take and return Decimal64 values in their long encoding.
     */
    @Decimal
    long toMainCurrency(@Decimal long amount);

    @Decimal
    long fromMainCurrency(@Decimal long amount);
}
