// Stand-in for the maker's utility library (lansaren.util): a map from CharSequence content to int.
package lansaren.util.collections;

public class CharSeqToIntMap<K extends CharSequence> {
    private final CharSequenceToObjectMap<Integer> map;

    public CharSeqToIntMap(int capacity) {
        map = new CharSequenceToObjectMap<>(capacity);
    }

    public void put(K key, int value) {
        map.put(key, value);
    }

    public boolean containsKey(CharSequence key) {
        return key != null && map.containsKey(key);
    }
}
