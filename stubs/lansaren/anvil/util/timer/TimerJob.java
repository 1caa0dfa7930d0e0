// Stand-in for the maker's utility library (lansaren.anvil.util.timer): a scheduled job.
package lansaren.anvil.util.timer;

public interface TimerJob {

    void cancel();
}
