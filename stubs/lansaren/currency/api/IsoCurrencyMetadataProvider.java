// Stand-in for the maker's currency metadata service (lansaren.currency.api): the ISO 4217 currencies that the JDK knows.
package lansaren.currency.api;

import lansaren.timebase.api.messages.currency.Currency;

import java.util.HashMap;
import java.util.Map;

public final class IsoCurrencyMetadataProvider implements CurrencyMetadataProvider {
    public static final IsoCurrencyMetadataProvider INSTANCE = new IsoCurrencyMetadataProvider();

    private final Map<Integer, Currency> currencies = new HashMap<>();

    private IsoCurrencyMetadataProvider() {
        for (java.util.Currency currency : java.util.Currency.getAvailableCurrencies())
            if (currency.getNumericCode() > 0)
                currencies.putIfAbsent(currency.getNumericCode(), new Currency(currency.getCurrencyCode()));
    }

    @Override
    public Currency getCurrency(int code) {
        return currencies.get(code);
    }
}
