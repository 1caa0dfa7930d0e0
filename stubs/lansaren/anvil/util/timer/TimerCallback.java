// Stand-in for the maker's utility library (lansaren.anvil.util.timer): called when a timer job is due; returns the next due time, or Long.MIN_VALUE to stop.
package lansaren.anvil.util.timer;

@FunctionalInterface
public interface TimerCallback<T> {

    long onTimer(long now, T cookie);
}
