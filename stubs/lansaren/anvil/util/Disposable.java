// Stand-in for the maker's utility library (lansaren.anvil.util): something opened and closed.
package lansaren.anvil.util;

public interface Disposable extends AutoCloseable {

    void open();

    @Override
    void close();
}
