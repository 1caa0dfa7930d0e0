// Stand-in for the maker's utility library (lansaren.util): a set of primitive longs (Agrona's LongHashSet).
package lansaren.util.collections.generated;

public class LongHashSet extends org.agrona.collections.LongHashSet {
    public LongHashSet(int capacity) {
        super(capacity);
    }
}
