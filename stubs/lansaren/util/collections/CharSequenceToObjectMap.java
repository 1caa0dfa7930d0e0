// Stand-in for the maker's utility library (lansaren.util): a hash map keyed by CharSequence content; keys are stored as String copies.
package lansaren.util.collections;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

public class CharSequenceToObjectMap<V> {
    private Entry<V>[] table;
    private int size;

    public CharSequenceToObjectMap() {
        this(16);
    }

    public CharSequenceToObjectMap(int capacity) {
        table = newTable(capacity);
    }

    public V get(CharSequence key) {
        return get(key, null);
    }

    public V get(CharSequence key, V defaultValue) {
        Entry<V> e = find(key, hash(key));
        return e != null ? e.value : defaultValue;
    }

    public boolean containsKey(CharSequence key) {
        return find(key, hash(key)) != null;
    }

    /** Returns true when the key was new. */
    public boolean put(CharSequence key, V value) {
        int hash = hash(key);
        Entry<V> e = find(key, hash);
        if (e != null) {
            e.value = value;
            return false;
        }
        add(key, hash, value);
        return true;
    }

    public boolean putIfEmpty(CharSequence key, V value) {
        int hash = hash(key);
        if (find(key, hash) != null)
            return false;
        add(key, hash, value);
        return true;
    }

    /** Puts the value and returns the one it replaced, or defaultValue. */
    public V putAndGet(CharSequence key, V value, V defaultValue) {
        int hash = hash(key);
        Entry<V> e = find(key, hash);
        if (e == null) {
            add(key, hash, value);
            return defaultValue;
        }
        V old = e.value;
        e.value = value;
        return old;
    }

    public boolean remove(CharSequence key) {
        int hash = hash(key);
        int index = hash & (table.length - 1);
        for (Entry<V> e = table[index], prev = null; e != null; prev = e, e = e.next) {
            if (e.hash == hash && e.key.contentEquals(key)) {
                if (prev == null)
                    table[index] = e.next;
                else
                    prev.next = e.next;
                size--;
                return true;
            }
        }
        return false;
    }

    public int size() {
        return size;
    }

    public void clear() {
        Arrays.fill(table, null);
        size = 0;
    }

    public void forEach(Consumer<? super V> consumer) {
        for (Entry<V> head : table)
            for (Entry<V> e = head; e != null; e = e.next)
                consumer.accept(e.value);
    }

    public Collection<V> values() {
        return new AbstractCollection<V>() {
            @Override
            public int size() {
                return size;
            }

            @Override
            public Iterator<V> iterator() {
                return new Iterator<V>() {
                    private int index;
                    private Entry<V> next = advance(null);

                    private Entry<V> advance(Entry<V> e) {
                        if (e != null && e.next != null)
                            return e.next;
                        while (index < table.length)
                            if (table[index++] != null)
                                return table[index - 1];
                        return null;
                    }

                    @Override
                    public boolean hasNext() {
                        return next != null;
                    }

                    @Override
                    public V next() {
                        if (next == null)
                            throw new NoSuchElementException();
                        Entry<V> e = next;
                        next = advance(e);
                        return e.value;
                    }
                };
            }
        };
    }

    private Entry<V> find(CharSequence key, int hash) {
        for (Entry<V> e = table[hash & (table.length - 1)]; e != null; e = e.next)
            if (e.hash == hash && e.key.contentEquals(key))
                return e;
        return null;
    }

    private void add(CharSequence key, int hash, V value) {
        if (++size > table.length * 3 / 4) {
            Entry<V>[] old = table;
            table = newTable(old.length);
            for (Entry<V> head : old) {
                for (Entry<V> e = head, next; e != null; e = next) {
                    next = e.next;
                    int index = e.hash & (table.length - 1);
                    e.next = table[index];
                    table[index] = e;
                }
            }
        }
        int index = hash & (table.length - 1);
        table[index] = new Entry<>(key.toString(), hash, value, table[index]);
    }

    /** Content hash, so any CharSequence with the same characters finds the entry. */
    private static int hash(CharSequence key) {
        int h = 0;
        for (int i = 0, n = key.length(); i < n; i++)
            h = 31 * h + key.charAt(i);
        return h ^ (h >>> 16);
    }

    @SuppressWarnings("unchecked")
    private static <V> Entry<V>[] newTable(int capacity) {
        return new Entry[Integer.highestOneBit(Math.max(capacity, 4) * 2 - 1) << 1];
    }

    private static final class Entry<V> {
        private final String key;
        private final int hash;
        private V value;
        private Entry<V> next;

        Entry(String key, int hash, V value, Entry<V> next) {
            this.key = key;
            this.hash = hash;
            this.value = value;
            this.next = next;
        }
    }
}
