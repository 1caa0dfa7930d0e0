// Stand-in for the maker's utility library (lansaren.util): a hash map keyed by CharSequence content (see CharSequenceToObjectMap).
package lansaren.util.collections;

public class CharSequenceToObjectMapQuick<V> extends CharSequenceToObjectMap<V> {
    public CharSequenceToObjectMapQuick() {
    }

    public CharSequenceToObjectMapQuick(int capacity) {
        super(capacity);
    }
}
