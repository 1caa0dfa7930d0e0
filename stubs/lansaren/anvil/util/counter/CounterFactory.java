// Stand-in for the maker's utility library (lansaren.anvil.util.counter): creates named counters.
package lansaren.anvil.util.counter;

public interface CounterFactory {

    Counter newCounter(String name);

    Counter newCompCounter(String scope, String name);

    Counter newCompCounter(String scope, String name, CharSequence key);
}
