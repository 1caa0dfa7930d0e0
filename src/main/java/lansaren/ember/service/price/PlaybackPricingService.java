/*
 * Builds prices only from messages handed to feed, and open and close do nothing. Each fed message
 * goes through a MarketDataProcessor whose updater writes into the VolatilePriceInfo that
 * getInstrumentPrices returns for the symbol. A NaN bid or offer leaves the stored side unchanged.
 * The maximum exchange count and the choice of book processor are fixed when the service is
 * constructed.
 */
package lansaren.ember.service.price;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.service.price.api.PriceInfoUpdater;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.tickdb.pub.LoadingError;
import lansaren.util.concurrent.UncheckedInterruptedException;
import lansaren.util.io.UncheckedIOException;

/**
 * Pricing service that collects instrument prices from market data messages passed to {@link #feed}.
 */
public class PlaybackPricingService extends AbstractLivePricingService {
    private final MarketDataProcessor liveDataProcessor;

    /**
     * Defaults to 16 exchanges, the snapshot-only book processor and USD as the main currency.
     */
    public PlaybackPricingService() {
        this(16, false, "USD");
    }

    public PlaybackPricingService(PricingServiceSettings config) {
        this(config.getExchanges(), config.isUseFullOrderBookProcessor(), config.getMainCurrency());
    }

    public PlaybackPricingService(int maxNumExchanges, boolean useFullOrderBookProcessor, String mainCurrency) {
        // There is no backing source; prices arrive only through feed.
        super(null, mainCurrency);
        liveDataProcessor = new MarketDataProcessor(maxNumExchanges, useFullOrderBookProcessor, new PriceInfoUpdater() {
            @Override
            public void setTradePrice(CharSequence symbol, long price) {
                assert (!Decimal64Utils.isNaN(price));

                // Only finite prices reach this method: MarketDataProcessor and
                // FullOrderBookProcessor filter out non-finite ones before calling it.
                getInstrumentPrices(symbol).setLastTradePrice(price);
            }

            @Override
            public void setBidOfferPrice(CharSequence symbol, long bidPrice, long offerPrice) {
                final VolatilePriceInfo prices = getInstrumentPrices(symbol);
                // A NaN side keeps its previous value, so a one-sided update does not erase the
                // other side.
                if (!Decimal64Utils.isNaN(bidPrice))
                    prices.setLastBidPrice(bidPrice);
                if (!Decimal64Utils.isNaN(offerPrice))
                    prices.setLastOfferPrice(offerPrice);
            }
        });
    }

    @Override
    public void open() {}

    public void close() {}

    public void feed(InstrumentMessage message) {
        try {
            liveDataProcessor.process(message);
        } catch (UncheckedInterruptedException | UncheckedIOException | LoadingError e) {
            throw e;
        } catch (Exception e) {
            LOGGER.warn("%s Error while message processing: %s %s").with(LOGPREFIX).with(e.getMessage()).with(e);
        }
    }
}
