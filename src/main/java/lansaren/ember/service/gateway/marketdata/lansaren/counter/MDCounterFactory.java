/*
 * Creates gateway counters through the supplied CounterFactory, naming each by its type's scope
 * name and public name, and symbol counters also by the symbol. Each method accepts only types of
 * its own scope.
 */
package lansaren.ember.service.gateway.marketdata.lansaren.counter;

import lansaren.anvil.util.counter.Counter;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.anvil.util.counter.NoOpCounter;

public class MDCounterFactory {

    private final CounterFactory counterManager;
    private final boolean enablePerSymbolCounters;

    public MDCounterFactory(CounterFactory counterFactory, boolean enablePerSymbolCounters) {
        this.counterManager = counterFactory;
        this.enablePerSymbolCounters = enablePerSymbolCounters;
    }

    public Counter makeServerCounter(MDCounterType counterType) {
        // Passing a SYMBOL type such as SymbolTrades here throws IllegalArgumentException.
        if (counterType.getCounterScope() != MDCounterScope.SERVER)
            throw new IllegalArgumentException();

        return counterManager.newCompCounter(counterType.getScopeName(), counterType.getCounterPublicName());
    }

    public Counter makeSymbolCounter(CharSequence symbol, MDCounterType counterType) {
        if (counterType.getCounterScope() != MDCounterScope.SYMBOL)
            throw new IllegalArgumentException();

        // With per-symbol counters disabled, every symbol gets the shared NoOpCounter.INSTANCE and
        // nothing is created in the CounterFactory.
        if (enablePerSymbolCounters) {
            return counterManager.newCompCounter(counterType.getScopeName(), counterType.getCounterPublicName(), symbol);
        } else {
            return NoOpCounter.INSTANCE;
        }
    }
}
