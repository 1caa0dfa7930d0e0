// Stand-in for the maker's utility library (lansaren.anvil.util): hands out cached instances again after reuse().
package lansaren.anvil.util;

import java.util.ArrayList;

public final class CachedFactory<T> implements Factory<T>, Reusable {

    private final Factory<T> factory;
    private final ArrayList<T> cache;
    private int next;

    public CachedFactory(final Factory<T> factory) {
        this(16, factory);
    }

    public CachedFactory(final int capacity, final Factory<T> factory) {
        this.factory = factory;
        this.cache = new ArrayList<>(capacity);
    }

    @Override
    public T create() {
        if (next == cache.size()) {
            cache.add(factory.create());
        }
        return cache.get(next++);
    }

    @Override
    public void reuse() {
        next = 0;
    }
}
