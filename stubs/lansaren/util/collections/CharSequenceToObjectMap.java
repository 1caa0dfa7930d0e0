// Stand-in for the maker's utility library (lansaren.util): a hash map keyed by CharSequence content; keys are stored as String copies.
package lansaren.util.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.function.Consumer;

public class CharSequenceToObjectMap<V> {
    private final HashMap<String, V> map;

    public CharSequenceToObjectMap() {
        this(16);
    }

    public CharSequenceToObjectMap(int capacity) {
        map = new HashMap<>(capacity);
    }

    public V get(CharSequence key) {
        return map.get(key.toString());
    }

    public V get(CharSequence key, V defaultValue) {
        return map.getOrDefault(key.toString(), defaultValue);
    }

    public boolean containsKey(CharSequence key) {
        return map.containsKey(key.toString());
    }

    /** Returns true when the key was new. */
    public boolean put(CharSequence key, V value) {
        boolean added = !containsKey(key);
        map.put(key.toString(), value);
        return added;
    }

    public boolean putIfEmpty(CharSequence key, V value) {
        return !containsKey(key) && put(key, value);
    }

    /** Puts the value and returns the one it replaced, or defaultValue. */
    public V putAndGet(CharSequence key, V value, V defaultValue) {
        V old = get(key, defaultValue);
        map.put(key.toString(), value);
        return old;
    }

    public boolean remove(CharSequence key) {
        return map.keySet().remove(key.toString());
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    public void forEach(Consumer<? super V> consumer) {
        map.values().forEach(consumer);
    }

    public Collection<V> values() {
        return map.values();
    }
}
