// Stand-in for the maker's containers library (rtmath.containers): a linked list over reusable array slots, walked by int keys.
package rtmath.containers;

import java.util.Arrays;

public class BufferedLinkedList<T> {
    private Object[] elements = new Object[8];
    private int[] next = new int[8];
    private int[] prev = new int[8];
    private int first = -1;
    private int last = -1;
    private int free = -1;
    private int used;

    /** Appends the element and returns its key. */
    public int add(T element) {
        int key = free;
        if (key >= 0) {
            free = next[key];
        } else {
            if (used == elements.length) {
                elements = Arrays.copyOf(elements, used * 2);
                next = Arrays.copyOf(next, used * 2);
                prev = Arrays.copyOf(prev, used * 2);
            }
            key = used++;
        }
        elements[key] = element;
        next[key] = -1;
        prev[key] = last;
        if (last >= 0)
            next[last] = key;
        else
            first = key;
        last = key;
        return key;
    }

    public void remove(int key) {
        if (prev[key] >= 0)
            next[prev[key]] = next[key];
        else
            first = next[key];
        if (next[key] >= 0)
            prev[next[key]] = prev[key];
        else
            last = prev[key];
        elements[key] = null;
        next[key] = free;
        free = key;
    }

    /** Key of the first element, or -1 when empty. */
    public int getFirstKey() {
        return first;
    }

    /** Key after the given one, or -1 at the end. */
    public int next(int key) {
        return next[key];
    }

    @SuppressWarnings("unchecked")
    public T getElementByKey(int key) {
        return (T) elements[key];
    }
}
