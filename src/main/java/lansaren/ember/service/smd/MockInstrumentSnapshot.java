/*
 * Provides an instrument snapshot built from a list the caller supplies, plus a default snapshot
 * that holds one FX currency update for EUR/USD with only its symbol and type set.
 */
package lansaren.ember.service.smd;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.message.smd.MutableCurrencyUpdate;
import lansaren.ember.service.AbstractInstrumentSnapshot;

import java.util.Collections;
import java.util.List;

public class MockInstrumentSnapshot extends AbstractInstrumentSnapshot {

    public MockInstrumentSnapshot(List<InstrumentUpdate> instruments) {
        super(instruments);
    }

    public static MockInstrumentSnapshot createDefault() {
        final MutableCurrencyUpdate currency = new MutableCurrencyUpdate();
        currency.setSymbol("EUR/USD");
        currency.setInstrumentType(InstrumentType.FX);

        // singletonList makes the default snapshot's list immutable and of size one.
        return new MockInstrumentSnapshot(Collections.singletonList(currency));
    }
}
