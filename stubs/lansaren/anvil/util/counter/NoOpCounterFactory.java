// Stand-in for the maker's utility library (lansaren.anvil.util.counter): hands out the no-op counter.
package lansaren.anvil.util.counter;

public final class NoOpCounterFactory implements CounterFactory {

    public static final NoOpCounterFactory INSTANCE = new NoOpCounterFactory();

    private NoOpCounterFactory() {
    }

    @Override
    public Counter newCounter(final String name) {
        return NoOpCounter.INSTANCE;
    }

    @Override
    public Counter newCompCounter(final String scope, final String name) {
        return NoOpCounter.INSTANCE;
    }

    @Override
    public Counter newCompCounter(final String scope, final String name, final CharSequence key) {
        return NoOpCounter.INSTANCE;
    }
}
