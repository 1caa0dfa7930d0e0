/*
 * Funnels each typed instrument update callback into the single abstract onInstrumentUpdate, so a
 * subclass that handles every instrument kind the same way implements one method. Each of the ten
 * typed handlers here passes its argument on unchanged.
 */
package lansaren.ember.service.price;

import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.service.InstrumentUpdateHandler;

public abstract class InstrumentUpdateHandlerAdapter implements InstrumentUpdateHandler {
    /**
     * Receives the concrete update subtype typed as InstrumentUpdate; an implementation that needs
     * to tell kinds apart has to test the runtime type itself.
     */
    public abstract void onInstrumentUpdate(InstrumentUpdate instrumentUpdate);

    @Override
    public void onBondUpdate(BondUpdate instrumentUpdate) {
        onInstrumentUpdate(instrumentUpdate);
    }

    @Override
    public void onCfdUpdate(CfdUpdate instrumentUpdate) {
        onInstrumentUpdate(instrumentUpdate);
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate instrumentUpdate) {
        onInstrumentUpdate(instrumentUpdate);
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate instrumentUpdate) {
        onInstrumentUpdate(instrumentUpdate);
    }

    @Override
    public void onEquityUpdate(EquityUpdate instrumentUpdate) {
        onInstrumentUpdate(instrumentUpdate);
    }

    @Override
    public void onEtfUpdate(EtfUpdate instrumentUpdate) {
        onInstrumentUpdate(instrumentUpdate);
    }

    @Override
    public void onFutureUpdate(FutureUpdate instrumentUpdate) {
        onInstrumentUpdate(instrumentUpdate);
    }

    @Override
    public void onIndexUpdate(IndexUpdate instrumentUpdate) {
        onInstrumentUpdate(instrumentUpdate);
    }

    @Override
    public void onOptionUpdate(OptionUpdate instrumentUpdate) {
        onInstrumentUpdate(instrumentUpdate);
    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate instrumentUpdate) {
        onInstrumentUpdate(instrumentUpdate);
    }

}
