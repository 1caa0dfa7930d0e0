// Stand-in for the maker's counters registry (lansaren.anvil.util.counter): keeps each named counter in memory, readable by name.
package lansaren.anvil.util.counter;

import lansaren.anvil.util.pointer.UnsafeLongPointer;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public final class CounterRegistry implements CounterFactory {

    private final Map<String, Counter> counters = new ConcurrentSkipListMap<>();

    /** The counter of that name, null when none was made. */
    public ReadableCounter get(final String name) {
        return counters.get(name);
    }

    @Override
    public Counter newCounter(final String name) {
        return counters.computeIfAbsent(name, key -> new UnsafeLongPointer());
    }

    @Override
    public Counter newCompCounter(final String scope, final String name) {
        return newCounter(scope + '.' + name);
    }

    @Override
    public Counter newCompCounter(final String scope, final String name, final CharSequence key) {
        return newCounter(scope + '.' + name + '.' + key);
    }

    /** Every counter as name=value, by name. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        counters.forEach((name, counter) -> text.append(text.length() > 0 ? ", " : "").append(name).append('=').append(counter.getVolatile()));
        return text.toString();
    }
}
