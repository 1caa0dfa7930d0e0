// Stand-in for the maker's utility library (lansaren.anvil.util): paces reconnect attempts; after a failure the next try waits the Delay, counted from the failed try.
package lansaren.anvil.util;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.delay.Delay;

public final class ReconnectDelay {

    private final EpochClock clock;
    private final Delay delay;
    private int failures;
    private long currentDelay;
    private long tryTime = Long.MIN_VALUE;
    private long nextTryTime = Long.MIN_VALUE;

    public ReconnectDelay(final EpochClock clock, final Delay delay) {
        this.clock = clock;
        this.delay = delay;
    }

    public boolean expired() {
        return clock.time() >= nextTryTime;
    }

    public void onTry() {
        tryTime = clock.time();
    }

    public void onSuccess() {
        failures = 0;
        currentDelay = 0;
        tryTime = Long.MIN_VALUE;
    }

    public void onFail() {
        currentDelay = delay.getDelay(++failures);
        nextTryTime = (tryTime == Long.MIN_VALUE ? clock.time() : tryTime) + currentDelay;
        tryTime = Long.MIN_VALUE;
    }

    public long getCurrentDelay() {
        return currentDelay;
    }
}
