// Stand-in for the maker's concurrency library (lansaren.anvil.util.concurrent.strategy): makes the idle strategy of a transport thread.
package lansaren.anvil.util.concurrent.strategy;

import java.util.concurrent.TimeUnit;

public class IdleStrategyFactory {

    /** Sleeps 1 ms after a cycle without work. */
    public IdleStrategy create() {
        return new SleepingIdleStrategy(TimeUnit.MILLISECONDS.toNanos(1));
    }
}
