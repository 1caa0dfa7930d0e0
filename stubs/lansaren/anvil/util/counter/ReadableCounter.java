// Stand-in for the maker's utility library (lansaren.anvil.util.counter): a counter that can be read.
package lansaren.anvil.util.counter;

public interface ReadableCounter {

    long getVolatile();
}
