// Stand-in for the maker's concurrency library (lansaren.anvil.util.concurrent.strategy): sleeps after a cycle without work.
package lansaren.anvil.util.concurrent.strategy;

import java.util.concurrent.locks.LockSupport;

public class SleepingIdleStrategy implements IdleStrategy {

    private final long sleepNanos;

    public SleepingIdleStrategy(long sleepNanos) {
        this.sleepNanos = sleepNanos;
    }

    @Override
    public void idle(int workCount) {
        if (workCount <= 0)
            LockSupport.parkNanos(sleepNanos);
    }
}
