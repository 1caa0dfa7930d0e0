package lansaren.ember.service.price.api;

import com.epam.deltix.dfp.Decimal;

/**
 * Rate of the main currency itself: amounts stay as they are.
 */
public final class MainCurrencyRate implements CurrencyRate {

    @Override
    public long toMainCurrency(@Decimal long amount) {
        // No arithmetic is done, so Decimal64 NULL also passes through unchanged.
        return amount;
    }

    @Override
    public long fromMainCurrency(@Decimal long amount) {
        return amount;
    }
}
