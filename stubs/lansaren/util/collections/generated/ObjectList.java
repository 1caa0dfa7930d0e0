// Stand-in for the maker's utility library (lansaren.util): a list of objects (a java.util.List).
package lansaren.util.collections.generated;

import java.util.List;

public interface ObjectList<T> extends List<T> {
}
