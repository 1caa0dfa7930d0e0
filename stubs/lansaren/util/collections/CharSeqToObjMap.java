// Stand-in for the maker's utility library (lansaren.util): a hash map keyed by CharSequence content (see CharSequenceToObjectMap).
package lansaren.util.collections;

public class CharSeqToObjMap<K extends CharSequence, V> extends CharSequenceToObjectMap<V> {
    public CharSeqToObjMap() {
    }

    public CharSeqToObjMap(int capacity) {
        super(capacity);
    }
}
