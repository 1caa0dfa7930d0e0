// Stand-in for the maker's utility library (lansaren.anvil.util): a pool of reusable objects.
package lansaren.anvil.util;

import java.util.ArrayList;
import java.util.List;

public final class ObjectPool<T> {

    private final Factory<T> factory;
    private final ArrayList<T> free;

    public ObjectPool(final int capacity, final Factory<T> factory) {
        this.factory = factory;
        this.free = new ArrayList<>(capacity);
    }

    public T borrow() {
        return free.isEmpty() ? factory.create() : free.remove(free.size() - 1);
    }

    /** Returns every element of the list to the pool and empties the list. */
    public void releaseAndClean(final List<? extends T> list) {
        free.addAll(list);
        list.clear();
    }
}
