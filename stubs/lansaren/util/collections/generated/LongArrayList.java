// Stand-in for the maker's utility library (lansaren.util): a growable list of primitive longs (Agrona's LongArrayList).
package lansaren.util.collections.generated;

public class LongArrayList extends org.agrona.collections.LongArrayList {
    public LongArrayList() {
    }

    public LongArrayList(int capacity) {
        super(capacity, Long.MIN_VALUE);
    }

    public long removeLong(int index) {
        return removeAt(index);
    }
}
