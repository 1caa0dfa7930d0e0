// Stand-in for the maker's utility library (lansaren.anvil.util.counter): a counter that keeps nothing.
package lansaren.anvil.util.counter;

public final class NoOpCounter implements Counter {

    public static final NoOpCounter INSTANCE = new NoOpCounter();

    private NoOpCounter() {
    }

    @Override
    public long getVolatile() {
        return 0;
    }

    @Override
    public long increment() {
        return 0;
    }

    @Override
    public void incrementOrdered() {
    }

    @Override
    public void decrementOrdered() {
    }

    @Override
    public void addOrdered(final long delta) {
    }

    @Override
    public void setOrdered(final long value) {
    }

    @Override
    public void setVolatile(final long value) {
    }
}
