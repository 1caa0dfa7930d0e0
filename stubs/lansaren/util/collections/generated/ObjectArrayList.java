// Stand-in for the maker's utility library (lansaren.util): an array-backed ObjectList (java.util.ArrayList).
package lansaren.util.collections.generated;

import java.util.ArrayList;

public class ObjectArrayList<T> extends ArrayList<T> implements ObjectList<T> {
    public ObjectArrayList() {
    }

    public ObjectArrayList(int capacity) {
        super(capacity);
    }
}
