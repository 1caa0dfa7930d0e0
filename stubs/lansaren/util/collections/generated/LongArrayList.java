// Stand-in for the maker's utility library (lansaren.util): a growable list of primitive longs.
package lansaren.util.collections.generated;

import java.util.Arrays;
import java.util.Objects;

public class LongArrayList {
    private long[] values;
    private int size;

    public LongArrayList() {
        this(8);
    }

    public LongArrayList(int capacity) {
        values = new long[Math.max(capacity, 1)];
    }

    public void add(long value) {
        if (size == values.length)
            values = Arrays.copyOf(values, size * 2);
        values[size++] = value;
    }

    public long getLong(int index) {
        Objects.checkIndex(index, size);
        return values[index];
    }

    public int indexOf(long value) {
        for (int i = 0; i < size; i++)
            if (values[i] == value)
                return i;
        return -1;
    }

    public long removeLong(int index) {
        long value = getLong(index);
        System.arraycopy(values, index + 1, values, index, --size - index);
        return value;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        size = 0;
    }
}
