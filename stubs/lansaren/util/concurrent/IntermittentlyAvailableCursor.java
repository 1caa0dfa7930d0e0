// Stand-in for the maker's utility library (lansaren.util): a cursor that can be advanced without blocking.
package lansaren.util.concurrent;

public interface IntermittentlyAvailableCursor extends AutoCloseable {
    /** Advances when a message is at hand; UNAVAILABLE when none is yet. */
    NextResult nextIfAvailable();

    @Override
    void close();
}
