// Stand-in for the maker's utility library (lansaren.util): a map from primitive long to object (Agrona's Long2ObjectHashMap).
package lansaren.util.collections.generated;

import org.agrona.collections.Hashing;
import org.agrona.collections.Long2ObjectHashMap;

public class LongToObjectHashMap<V> extends Long2ObjectHashMap<V> {
    public LongToObjectHashMap() {
    }

    public LongToObjectHashMap(int capacity) {
        super(capacity, Hashing.DEFAULT_LOAD_FACTOR);
    }

    public V get(long key, V defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    /** Puts only when the key is absent; returns true when it put. */
    public boolean putIfEmpty(long key, V value) {
        return putIfAbsent(key, value) == null;
    }
}
