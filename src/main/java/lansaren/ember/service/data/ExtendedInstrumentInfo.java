/*
 * Combines a live price source with instrument metadata. Prices are read from the PriceInfo on
 * every call and never copied. Currency, multiplier, base currency, root symbol and legs are
 * stored in fields and overwritten by the InstrumentUpdateHandler methods. Every update runs the
 * shared onInstrumentUpdate step first. Only the currency, future and synthetic updates then set
 * their kind-specific field. The instrument type is fixed at construction, so an update of another
 * kind does not change it.
 */
package lansaren.ember.service.data;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;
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
import lansaren.ember.message.smd.SyntheticLeg;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.price.api.PriceInfo;
import lansaren.util.collections.generated.ObjectList;

/**
 * An instrument with its prices and the metadata that order checks need, kept up to date by the
 * instrument updates handed to it.
 */
public class ExtendedInstrumentInfo implements InstrumentInfo, InstrumentUpdateHandler {

    /**
     * All price getters delegate here, so they follow the source as it changes.
     */
    private final PriceInfo prices;
    private final InstrumentType instrumentType;

    /**
     * Long.MIN_VALUE marks no currency until the first update sets it; baseCurrency stays so
     * unless a currency update arrives.
     */
    @Alphanumeric
    private long currency = Long.MIN_VALUE;
    @Alphanumeric
    private long baseCurrency = Long.MIN_VALUE;
    /**
     * NULL until an update sets it; hasMultiplier tests exactly this.
     */
    @Decimal
    private long multiplier = Decimal64Utils.NULL;
    private String rootSymbol;
    private ObjectList<SyntheticLeg> legs;

    /**
     * The type is taken from the caller, not from updates, so it must match the kind of updates
     * that will be handed in.
     */
    public ExtendedInstrumentInfo(PriceInfo source, InstrumentType instrumentType) {
        this.prices = source;
        this.instrumentType = instrumentType;
    }

    @Override
    public CharSequence getSymbol() {
        return prices.getSymbol();
    }

    @Override
    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    @Override
    public long getMarketPrice(boolean buySide) {
        // A buyer looks at the offer, a seller at the bid. If that side is NULL the last trade
        // price is returned instead, which may itself be NULL. Example: a buy with offer NULL and
        // last trade 101.5 gives 101.5; a sell with bid 100.9 gives 100.9 whatever the last trade.
        long price = buySide ? prices.getLastBestOfferPrice() : prices.getLastBestBidPrice();
        return Decimal64Utils.isNull(price) ? prices.getLastTradePrice() : price;
    }

    @Override
    public long getSettlementPrice() {
        return prices.getSettlementPrice();
    }

    /** Currency of prices; for a currency pair, the term currency. */
    @Alphanumeric
    public long getCurrency() {
        return currency;
    }

    /**
     * Same field as getCurrency; the two getters always agree.
     */
    @Alphanumeric
    public long getTermCurrency() {
        return currency;
    }

    /** Base currency of a currency pair, else Long.MIN_VALUE. */
    @Alphanumeric
    public long getBaseCurrency() {
        return baseCurrency;
    }

    /** Currency of an order that names none: the base currency of a pair, else the currency of prices. */
    @Alphanumeric
    public long getDefaultOrderCurrency() {
        // The choice rests on the constructor's type, not on whether a currency update arrived.
        // Example: an FX pair whose updates gave base EUR and currency USD returns EUR; an equity
        // in USD returns USD. An FX instrument with no currency update yet returns Long.MIN_VALUE.
        return instrumentType == InstrumentType.FX ? baseCurrency : currency;
    }

    public boolean hasMultiplier() {
        return !Decimal64Utils.isNull(multiplier);
    }

    @Decimal
    public long getMultiplier() {
        return multiplier;
    }

    /** Root symbol of a future, else null. */
    public CharSequence getRootSymbol() {
        return rootSymbol;
    }

    /** Legs of a synthetic instrument, else null. */
    public ObjectList<SyntheticLeg> getLegs() {
        return legs;
    }

    @Override
    public void onBondUpdate(BondUpdate update) {
        onInstrumentUpdate(update);
    }

    @Override
    public void onCfdUpdate(CfdUpdate update) {
        onInstrumentUpdate(update);
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
        onInstrumentUpdate(update);
        // Set after the shared step. Updates of other kinds never touch this field.
        baseCurrency = update.getBaseCurrency();
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
        onInstrumentUpdate(update);
    }

    @Override
    public void onEquityUpdate(EquityUpdate update) {
        onInstrumentUpdate(update);
    }

    @Override
    public void onEtfUpdate(EtfUpdate update) {
        onInstrumentUpdate(update);
    }

    @Override
    public void onFutureUpdate(FutureUpdate update) {
        onInstrumentUpdate(update);
        // Stored as a String, so the kept value does not change if the update's CharSequence is
        // later reused; a null root symbol is kept as null.
        rootSymbol = update.getRootSymbol() == null ? null : update.getRootSymbol().toString();
    }

    @Override
    public void onIndexUpdate(IndexUpdate update) {
        onInstrumentUpdate(update);
    }

    @Override
    public void onOptionUpdate(OptionUpdate update) {
        onInstrumentUpdate(update);
    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {
        onInstrumentUpdate(update);
        // the decoder reuses its leg list, so the legs are kept from a copy
        legs = ((SyntheticUpdate) update.copy()).getLegs();
    }

    /**
     * Both fields are overwritten on every update, even with unset values. A later update without
     * a multiplier therefore makes hasMultiplier false.
     */
    private void onInstrumentUpdate(InstrumentUpdate update) {
        currency = update.getCurrency();
        multiplier = update.getMultiplier();
    }
}
