// Stand-in for the maker's utility library (lansaren.anvil.util.counter): a counter that can be changed.
package lansaren.anvil.util.counter;

public interface Counter extends ReadableCounter {

    long increment();

    void incrementOrdered();

    void decrementOrdered();

    void addOrdered(long delta);

    void setOrdered(long value);

    void setVolatile(long value);
}
