// Stand-in for the maker's utility library (lansaren.anvil.util.timer): schedules callbacks at epoch-millisecond times.
package lansaren.anvil.util.timer;

public interface Timer {

    <T> TimerJob schedule(long time, TimerCallback<T> callback, T cookie);
}
