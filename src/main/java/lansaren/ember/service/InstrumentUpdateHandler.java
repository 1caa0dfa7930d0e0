/*
 * Callback with one method per instrument kind and no defaults, so each implementation must handle
 * all ten kinds. Because the argument keeps its concrete type, kind-specific fields such as a
 * currency pair's base currency or a future's root symbol can be read without casting.
 * InstrumentSnapshot.forEach with a handler dispatches each instrument to one of these methods.
 */
package lansaren.ember.service;

import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;

/**
 * Receives security metadata, one method per instrument kind.
 */
public interface InstrumentUpdateHandler {

    void onBondUpdate(BondUpdate update);

    void onCfdUpdate(CfdUpdate update);

    void onCurrencyUpdate(CurrencyUpdate update);

    void onCustomInstrumentUpdate(CustomInstrumentUpdate update);

    void onEquityUpdate(EquityUpdate update);

    void onEtfUpdate(EtfUpdate update);

    void onFutureUpdate(FutureUpdate update);

    void onIndexUpdate(IndexUpdate update);

    void onOptionUpdate(OptionUpdate update);

    /**
     * ExtendedInstrumentInfo keeps the legs of this update from a copy rather than from the update
     * itself.
     */
    void onSyntheticUpdate(SyntheticUpdate update);
}
