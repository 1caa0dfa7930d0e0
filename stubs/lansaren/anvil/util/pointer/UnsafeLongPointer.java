// Stand-in for the maker's utility library (lansaren.anvil.util.pointer): a counter held in this object.
package lansaren.anvil.util.pointer;

import lansaren.anvil.util.counter.Counter;

import java.util.concurrent.atomic.AtomicLong;

public final class UnsafeLongPointer implements Counter {

    private final AtomicLong value = new AtomicLong();

    @Override
    public long getVolatile() {
        return value.get();
    }

    @Override
    public long increment() {
        return value.incrementAndGet();
    }

    @Override
    public void incrementOrdered() {
        value.incrementAndGet();
    }

    @Override
    public void decrementOrdered() {
        value.decrementAndGet();
    }

    @Override
    public void addOrdered(final long delta) {
        value.addAndGet(delta);
    }

    @Override
    public void setOrdered(final long value) {
        this.value.lazySet(value);
    }

    @Override
    public void setVolatile(final long value) {
        this.value.set(value);
    }
}
