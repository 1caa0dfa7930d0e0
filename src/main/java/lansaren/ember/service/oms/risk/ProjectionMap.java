/*
 * Maps each projection key to at most one value. An array indexed by the key's ordinal gives
 * direct lookup, and a list keeps the values in the order they were added. A read-only view of
 * that list is handed to callers.
 */
package lansaren.ember.service.oms.risk;

import lansaren.ember.message.risk.ProjectionKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProjectionMap<T> {
    private T[] valueMap;
    private ArrayList<T> values;
    private List<T> readOnlyValues;

    public ProjectionMap() {
        // The array holds one slot per ProjectionKey constant. The unchecked cast is confined to
        // this class, which never exposes the array.
        valueMap = (T[]) new Object[ProjectionKey.values().length];
        values = new ArrayList<>(valueMap.length);
        readOnlyValues = Collections.unmodifiableList(values);
    }

    public T get(ProjectionKey key) {
        return valueMap[key.ordinal()];
    }

    public T put(ProjectionKey projectionKey, T value) {
        final int keyIndex = projectionKey.ordinal();
        final T oldValue = valueMap[keyIndex];
        if (oldValue != null) {
            // A replaced value is removed from the list, and the new value is appended at the end.
            // So after put(A, x), put(B, y), put(A, z), values() returns y, z.
            values.remove(oldValue);
        }
        values.add(value);
        valueMap[keyIndex] = value;
        return oldValue;
    }

    public void putIfEmpty(ProjectionKey projectionKey, T value) {
        final int keyIndex = projectionKey.ordinal();
        // Unlike put, an existing value is never replaced. The call throws instead, and the map is
        // left unchanged.
        if (valueMap[keyIndex] != null) {
            throw new IllegalArgumentException(projectionKey + " value already exists");
        }
        values.add(value);
        valueMap[keyIndex] = value;
    }

    public List<T> values() {
        // The same live view is returned every time, so it shows later puts.
        return readOnlyValues;
    }

    public int size() {
        return values.size();
    }
}
