/*
 * Holds a fixed copy of a list of instruments and answers lookups by position or by symbol. It
 * walks them either with a plain consumer or by passing each one to the handler method for its
 * kind. The list and map are built once in the constructor and not changed afterwards, so later
 * additions to or removals from the caller's list do not show here. The instrument objects
 * themselves are shared with the caller.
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
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Snapshot over a list of instruments, in list order, with a lookup by symbol.
 */
public abstract class AbstractInstrumentSnapshot implements InstrumentSnapshot {

    private final List<InstrumentUpdate> instruments;
    private final Map<String, InstrumentUpdate> bySymbol;

    protected AbstractInstrumentSnapshot(List<InstrumentUpdate> instruments) {
        // Copying keeps list order, and the map is sized at twice the count. If two instruments
        // share a symbol, both stay in the list but the map keeps the later one. An instrument
        // with a null symbol makes the constructor throw NullPointerException.
        this.instruments = new ArrayList<>(instruments);
        this.bySymbol = new HashMap<>(instruments.size() * 2);
        for (InstrumentUpdate instrument : instruments)
            bySymbol.put(instrument.getSymbol().toString(), instrument);
    }

    @Override
    public int size() {
        return instruments.size();
    }

    @Override
    public InstrumentUpdate get(int index) {
        return instruments.get(index);
    }

    @Override
    public InstrumentUpdate get(CharSequence symbol) {
        // The argument is turned into a String so that any CharSequence with the same characters
        // matches the keys. An unknown symbol gives null, and a null argument throws
        // NullPointerException.
        return bySymbol.get(symbol.toString());
    }

    @Override
    public void forEach(Consumer<InstrumentUpdate> consumer) {
        instruments.forEach(consumer);
    }

    @Override
    public void forEach(InstrumentUpdateHandler handler) {
        for (InstrumentUpdate instrument : instruments) {
            // The instanceof checks run in this order and the first match wins, so an instrument
            // implementing two of these types reaches only the earlier handler. An unrecognized
            // kind throws only after every earlier instrument has already been passed to the
            // handler.
            if (instrument instanceof BondUpdate)
                handler.onBondUpdate((BondUpdate) instrument);
            else if (instrument instanceof CfdUpdate)
                handler.onCfdUpdate((CfdUpdate) instrument);
            else if (instrument instanceof CurrencyUpdate)
                handler.onCurrencyUpdate((CurrencyUpdate) instrument);
            else if (instrument instanceof CustomInstrumentUpdate)
                handler.onCustomInstrumentUpdate((CustomInstrumentUpdate) instrument);
            else if (instrument instanceof EquityUpdate)
                handler.onEquityUpdate((EquityUpdate) instrument);
            else if (instrument instanceof EtfUpdate)
                handler.onEtfUpdate((EtfUpdate) instrument);
            else if (instrument instanceof FutureUpdate)
                handler.onFutureUpdate((FutureUpdate) instrument);
            else if (instrument instanceof IndexUpdate)
                handler.onIndexUpdate((IndexUpdate) instrument);
            else if (instrument instanceof OptionUpdate)
                handler.onOptionUpdate((OptionUpdate) instrument);
            else if (instrument instanceof SyntheticUpdate)
                handler.onSyntheticUpdate((SyntheticUpdate) instrument);
            else
                throw new IllegalArgumentException("Unknown instrument kind: " + instrument);
        }
    }
}
