/*
 * Maps currency codes, packed with AlphanumericCodec, to conversion rates built from currency-pair
 * prices. The main currency is entered once at construction, and other currencies are added as
 * pairs against it arrive through onInstrumentAdded. Lookups and inserts both lock the rate map,
 * so they can run from different threads.
 */
package lansaren.ember.service.price;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.service.price.api.CurrencyConversionService;
import lansaren.ember.service.price.api.CurrencyRate;
import lansaren.ember.service.price.api.MainCurrencyRate;
import lansaren.ember.service.price.api.PriceInfo;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.util.collections.generated.LongToObjectHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class CurrencyConversionServiceImpl implements CurrencyConversionService {
    private static final Log                            LOG = LogFactory.getLog(CurrencyConversionServiceImpl.class);

    private final LongToObjectHashMap<CurrencyRate>     currencyRates = new LongToObjectHashMap<>(32);
    @Alphanumeric private final long                    mainCurrency;

    public CurrencyConversionServiceImpl(String mainCurrencyISO) {
        this.mainCurrency = AlphanumericCodec.encode(mainCurrencyISO);

        // Lets lookups of the main currency succeed from the start, and stops any pair from
        // replacing its rate.
        currencyRates.put(mainCurrency, new MainCurrencyRate());
    }

    @Override
    @Nullable
    public CurrencyRate getCurrencyRate(@Alphanumeric long currency) {
        // Returns null for a currency with no registered pair.
        synchronized (currencyRates) {
            return currencyRates.get(currency, null);
        }
    }

    /**
     * Only pairs that include the main currency are registered; the direction is flipped when the
     * main currency is the base (a price is term currency per one base). Other pairs are ignored.
     */
    public void     onInstrumentAdded(@Nonnull CurrencyUpdate currencyUpdate, @Nonnull PriceInfo priceInfo) {
        // Example with USD as main currency: a pair with base EUR and term USD that is not
        // inverse-quoted registers EUR with isInverse false. A pair with base USD and term JPY
        // registers JPY with isInverse true.
        boolean isInverse = currencyUpdate.getInverseQuoted() != 0;
        long base = currencyUpdate.getBaseCurrency();
        long term = currencyUpdate.getCurrency();

        if (base == mainCurrency)
            register(term, priceInfo, !isInverse);
        else if (term == mainCurrency)
            register(base, priceInfo, isInverse);
    }

    private void   register(@Alphanumeric long currency, PriceInfo priceInfo, boolean isInverse) {
        CurrencyRate currencyRate = new SimpleCurrencyRate(priceInfo, isInverse);

        boolean registered;

        synchronized (currencyRates) {
            // The first pair registered for a currency wins; a later pair for it is dropped
            // without a log line.
            registered = currencyRates.putIfEmpty(currency, currencyRate);
        }

        if (registered)
            LOG.trace("Registered %s as currency conversion source for %s").with(currencyRate).withAlphanumeric(currency);
    }
}
