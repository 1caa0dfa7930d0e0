/*
 * Keeps one mutable price entry per symbol and passes currency-pair instruments to a conversion
 * service. Entries come from the initial snapshot, from later instrument updates, and from price
 * lookups or market data for symbols not seen before. Every read and write of the symbol map holds
 * the map's lock. The market data processor built here writes trade and bid/offer prices into
 * these entries, and the conversion service answers currency rates from the same entries.
 */
package lansaren.ember.service.price;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.price.api.CurrencyRate;
import lansaren.ember.service.price.api.PriceInfo;
import lansaren.ember.service.price.api.PriceInfoUpdater;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.util.collections.CharSequenceToObjectMapQuick;

import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Live (mutable) implementation of {@link lansaren.ember.service.price.api.PricingService pricing service} .
 */
@ThreadSafe
public abstract class AbstractLivePricingService extends AbstractPricingService {
    private static final Log LOG = LogFactory.getLog(AbstractLivePricingService.class);

    /**
     * Keyed by symbol; 1024 is only the starting capacity.
     */
    private final CharSequenceToObjectMapQuick<VolatilePriceInfo>   prices = new CharSequenceToObjectMapQuick<>(1024);
    private final CurrencyConversionServiceImpl                     currencyConversionService;

    protected AbstractLivePricingService(@Nullable InstrumentSnapshot snapshot, String mainCurrency) {
        // Must exist before the snapshot is loaded, because loading calls onInstrumentUpdate,
        // which may register a currency.
        this.currencyConversionService = new CurrencyConversionServiceImpl(mainCurrency);
        initializeFromSnapshot(snapshot);
    }

    private void                                                    initializeFromSnapshot(InstrumentSnapshot snapshot) {
        if (snapshot != null) {
            int cnt = snapshot.size();

            for (int i = 0; i < cnt; i++) {
                onInstrumentUpdate(snapshot.get(i));
            }
        }
    }

    @Override
    public void                                                     onInstrumentUpdate(InstrumentUpdate update) {
        // Only the first update for a symbol creates an entry; later updates for that symbol
        // change nothing here.
        boolean isInstrumentAdded;
        VolatilePriceInfo instrument;

        synchronized (prices) {
            instrument = prices.get(update.getSymbol(), null);
            isInstrumentAdded = instrument == null;

            if (isInstrumentAdded) {
                instrument = new VolatilePriceInfo(update);
                prices.put(instrument.getSymbol(), instrument);
            }
        }

        // Logging and currency registration run after the lock is released, using the flag taken
        // inside it, so only the thread that inserted the entry performs them.
        if (isInstrumentAdded) {
            LOG.trace().append("Registering ").append(instrument.getSymbol()).append(" currency prices: ").append(update).commit();
            onInstrumentAdded(update, instrument);
        }
    }

    private void                                                    onInstrumentAdded(InstrumentUpdate instrumentUpdate, @Nonnull VolatilePriceInfo priceInfo) {
        if (instrumentUpdate instanceof CurrencyUpdate) {
            CurrencyUpdate currencyUpdate = (CurrencyUpdate) instrumentUpdate;
            currencyConversionService.onInstrumentAdded(currencyUpdate, priceInfo);
        }
    }

    @Override
    @Nonnull
    public VolatilePriceInfo                                        getInstrumentPrices(CharSequence symbol) {
        synchronized (prices) {
            VolatilePriceInfo instrument = prices.get(symbol, null);

            if (instrument == null) {
                instrument = new VolatilePriceInfo(symbol);
                prices.put(instrument.getSymbol(), instrument);
            }

            return instrument;
        }
    }

    /**
     * The visitor runs while the lock is held, so lookups and updates from other threads wait
     * until it finishes.
     */
    public void                                                     forEach(Consumer<PriceInfo> visitor) {
        synchronized (prices) {
            prices.forEach(visitor);
        }
    }

    /**
     * Unlike getInstrumentPrices, returns null for an unknown symbol and creates nothing.
     */
    protected VolatilePriceInfo                                      get(CharSequence symbol) {
        synchronized (prices) {
            return prices.get(symbol, null);
        }
    }

    @Override
    public CurrencyRate                                             getCurrencyRate(@Alphanumeric long currency) {
        return currencyConversionService.getCurrencyRate(currency);
    }

    protected MarketDataProcessor                                   createMarketDataProcessor(int exchanges, boolean useFullOrderBookProcessor) {
        return new MarketDataProcessor(exchanges, useFullOrderBookProcessor,
                new PriceInfoUpdater() {
                    @Override
                    public void setTradePrice(CharSequence symbol, @Decimal long price) {
                        assert(!Decimal64Utils.isNaN(price));

                        getInstrumentPrices(symbol).setLastTradePrice(price);
                    }

                    @Override
                    public void setBidOfferPrice(CharSequence symbol, @Decimal long bidPrice, @Decimal long offerPrice) {
                        // A NaN side is skipped, so a one-sided quote keeps the other side's last
                        // price.
                        VolatilePriceInfo prices = getInstrumentPrices(symbol);

                        if (!Decimal64Utils.isNaN(bidPrice))
                            prices.setLastBidPrice(bidPrice);

                        if (!Decimal64Utils.isNaN(offerPrice))
                            prices.setLastOfferPrice(offerPrice);
                    }
                });
    }
}
