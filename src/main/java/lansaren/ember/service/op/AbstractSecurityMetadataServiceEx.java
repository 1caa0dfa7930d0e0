/*
 * Keeps one instrument record per symbol and forwards every instrument update, of any kind, to
 * that record. Each on*Update method goes through getOrCreateInstrumentInfo, which returns the
 * stored record or, on the first update for a symbol, builds one from the subclass's
 * createInstrumentInfo and stores it before the update is applied to it. A new record is bound to
 * the pricing service's prices for its symbol, or to a SimplePriceInfo of that symbol when there
 * is no service. Reads through get never create a record, so a symbol with no update so far gives
 * null.
 */
package lansaren.ember.service.op;

import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.data.ExtendedInstrumentInfo;
import lansaren.ember.service.price.SimplePriceInfo;
import lansaren.ember.service.price.api.PriceInfo;
import lansaren.ember.service.price.api.PricingService;
import lansaren.util.collections.CharSequenceToObjectMapQuick;

import javax.annotation.Nullable;

/**
 * Instruments by symbol, created on their first update and kept current by later ones. Prices come
 * from the pricing service, or stay unknown without one.
 */
public abstract class AbstractSecurityMetadataServiceEx<T extends ExtendedInstrumentInfo> implements InstrumentUpdateHandler, SecurityMetadataProvider<T> {

    @Nullable
    private final PricingService pricingService;
    private final CharSequenceToObjectMapQuick<T> instruments;

    protected AbstractSecurityMetadataServiceEx(@Nullable PricingService pricingService, int initSize) {
        this.pricingService = pricingService;
        // The map starts with room for at least 16 entries: an initSize of 4 gives 16, 1000 gives
        // 1000.
        this.instruments = new CharSequenceToObjectMapQuick<>(Math.max(16, initSize));
    }

    /**
     * Called only for a symbol not yet in the map, with the instrument type of that first update;
     * later updates for the same symbol reuse the record whatever type they carry.
     */
    protected abstract T createInstrumentInfo(PriceInfo priceInfo, InstrumentType instrumentType);

    @Nullable
    public PricingService getPricingService() {
        return pricingService;
    }

    @Override
    public T get(CharSequence symbol) {
        return instruments.get(symbol);
    }

    /**
     * The record is stored before the caller applies the update, so an update that then fails
     * still leaves the symbol known.
     */
    public T getOrCreateInstrumentInfo(InstrumentUpdate update) {
        CharSequence symbol = update.getSymbol();
        T instrument = instruments.get(symbol);
        if (instrument == null) {
            // Without a pricing service each new instrument gets its own SimplePriceInfo for its
            // symbol, so its prices stay unknown.
            PriceInfo prices = pricingService != null ? pricingService.getInstrumentPrices(symbol) : new SimplePriceInfo(symbol);
            instrument = createInstrumentInfo(prices, update.getInstrumentType());
            instruments.put(symbol, instrument);
        }
        return instrument;
    }

    /**
     * Every typed handler below follows the same pattern: find or create the record, then pass it
     * the update of that kind.
     */
    @Override
    public void onBondUpdate(BondUpdate update) {
        getOrCreateInstrumentInfo(update).onBondUpdate(update);
    }

    @Override
    public void onCfdUpdate(CfdUpdate update) {
        getOrCreateInstrumentInfo(update).onCfdUpdate(update);
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
        getOrCreateInstrumentInfo(update).onCurrencyUpdate(update);
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
        getOrCreateInstrumentInfo(update).onCustomInstrumentUpdate(update);
    }

    @Override
    public void onEquityUpdate(EquityUpdate update) {
        getOrCreateInstrumentInfo(update).onEquityUpdate(update);
    }

    @Override
    public void onEtfUpdate(EtfUpdate update) {
        getOrCreateInstrumentInfo(update).onEtfUpdate(update);
    }

    @Override
    public void onFutureUpdate(FutureUpdate update) {
        getOrCreateInstrumentInfo(update).onFutureUpdate(update);
    }

    @Override
    public void onIndexUpdate(IndexUpdate update) {
        getOrCreateInstrumentInfo(update).onIndexUpdate(update);
    }

    @Override
    public void onOptionUpdate(OptionUpdate update) {
        getOrCreateInstrumentInfo(update).onOptionUpdate(update);
    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {
        getOrCreateInstrumentInfo(update).onSyntheticUpdate(update);
    }
}
