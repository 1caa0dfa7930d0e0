// Stand-in for the maker's utility library (lansaren.anvil.util): an object reset for reuse.
package lansaren.anvil.util;

public interface Reusable {

    void reuse();
}
