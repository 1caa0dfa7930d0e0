/*
 * Tracks timestamps of pending items in a time window and raises a timeout once the oldest one
 * outlives the configured limit. setTimeout builds the window and, if the context is live,
 * schedules a timer; otherwise onLive schedules it later. Callers feed the window through
 * addTimestamp and removeTimestamp. Each timer firing either returns the next expiry time or calls
 * the subclass's onTimeout for the oldest bucket, then mutes the window for a quiet period.
 */
package lansaren.ember.service.oms.risk.limits;

import lansaren.anvil.util.BitUtil;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.timer.TimerCallback;
import lansaren.anvil.util.timer.TimerJob;
import lansaren.anvil.util.window.TimeWindow;
import lansaren.ember.service.oms.position.InvalidLimitUpdateException;
import lansaren.ember.service.oms.risk.api.AbstractRiskRule;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;
import lansaren.ember.service.oms.risk.api.RiskObserver;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base rule for handling timeout.
 */
@ParametersAreNonnullByDefault
abstract class TimeoutRiskRule extends AbstractRiskRule implements TimerCallback<RiskObserver> {

    /**
     * Length of the mute after a reported timeout, in milliseconds. Timestamps at or before now
     * plus this value are neither tracked nor removed.
     */
    @Timestamp
    static final long QUIET_PERIOD_AFTER_TIMEOUT = 15000;

    protected RiskManagerContext            container;

    private ResettableTimeWindow            timestamps;
    private TimerJob                        timerJob;

    /**
     * A null value passes. The limit is given in seconds and must fit in an int once converted to
     * milliseconds, because the window takes an int. For example, 2147483 seconds is accepted,
     * while 2147484 seconds (2147484000 ms) is rejected.
     */
    static void                             validate(@Nonnull Object value) throws InvalidLimitUpdateException {
        if (value != null) {
            long timeoutMs = ((Long) value) * 1000;
            if (timeoutMs <= 0)
                throw new InvalidLimitUpdateException("Timeout value must be greater than zero");

            if (timeoutMs > Integer.MAX_VALUE)
                throw new InvalidLimitUpdateException("Timeout value is too large: " + value + " > " + (Integer.MAX_VALUE / 1000));
        }
    }

    TimeoutRiskRule(String id, @Nonnull RiskManagerContext container) {
        super(id);

        this.container = container;
    }

    /**
     * Null turns the rule off by dropping the window. Any scheduled job is cancelled first, so a
     * job for the old window cannot fire against the new one. Validation errors surface as
     * IllegalArgumentException.
     */
    void                                    setTimeout(@Nullable Long timeoutInSeconds) {
        if (timeoutInSeconds != null) {
            try {
                validate(timeoutInSeconds);
            } catch (InvalidLimitUpdateException ex) {
                throw new IllegalArgumentException(ex);
            }
        }

        if (timerJob != null) {
            timerJob.cancel();
            timerJob = null;
        }

        if (timeoutInSeconds == null)
            timestamps = null;
        else {
            long timeoutMs = timeoutInSeconds * 1000;
            timestamps = new ResettableTimeWindow((int) timeoutMs);

            // When the context is not live, only the window is built, and onLive schedules the
            // first timer.
            if (container.isLive()) {
                timerJob = container.getTimer().schedule(timestamps.getNextTimeout(container.getClock().time()), this, container.getTradeHaltHandler());
            }
        }
    }

    /**
     * Returns true without tracking anything while the context is not live or no timeout is set;
     * removeTimestamp behaves the same way.
     */
    public boolean                          addTimestamp(long timestampMs) {
        if (container.isLive() && timestamps != null)
            return timestamps.add(timestampMs);

        return true;
    }

    public boolean                          removeTimestamp(long timestampMs) {
        if (container.isLive() && timestamps != null)
            return timestamps.remove(timestampMs);

        return true;
    }

    @Override
    public void                             onLive(RiskManagerContext container) {
        this.container = container;

        // Schedules at the oldest tracked timestamp plus the timeout, or at the current time plus
        // the timeout if the window is empty.
        if (timestamps != null) {
            timerJob = container.getTimer().schedule(timestamps.getNextTimeout(container.getClock().time()), this, container.getTradeHaltHandler());
        }
    }

    @Override
    public final long                       onTimer(@Timestamp long now, @Nullable RiskObserver observer) {
        assert(observer != null);
        // With no window there is nothing to watch, so Long.MIN_VALUE is returned.
        if (timestamps == null)
            return Long.MIN_VALUE;

        if (timestamps.isTimeout(now))
            return notifyAboutTimeout(now, observer);
        else {
            long result = timestamps.getNextTimeout(now);

            assert(result > now);
            return result;
        }
    }

    /**
     * The reported range starts at the oldest timestamp and is one precision step wide: with a
     * 30000 ms timeout and oldest timestamp T, precision is 64 and the range is T to T+64.
     * Resetting the window to now+15000 makes add and remove ignore timestamps up to that time,
     * which is also what this returns.
     */
    final long                              notifyAboutTimeout(@Timestamp long now, @Nonnull RiskObserver observer) {
        long rangeStart = timestamps.getMinTimestamp() ;
        long rangeEnd = rangeStart + timestamps.getPrecision();

        onTimeout(rangeStart, rangeEnd, observer);

        long quietPeriod = now + QUIET_PERIOD_AFTER_TIMEOUT;

        timestamps.reset(quietPeriod);

        return quietPeriod;
    }

    protected abstract void                 onTimeout(@Timestamp long rangeStart, @Timestamp long rangeEnd, @Nonnull RiskObserver observer);

    int                                     getPrecision() {
        return timestamps.getPrecision();
    }

    /**
     * Time window of 512 buckets spanning the timeout, extended with a quiet threshold at or below
     * which timestamps are accepted without being stored.
     */
    protected static final class ResettableTimeWindow extends TimeWindow {

        @Timestamp private long             quietTime = Long.MIN_VALUE;

        private final int                   timeoutMs;

        ResettableTimeWindow(int timeoutMs) {
            super(timeoutMs, 512);
            this.timeoutMs = timeoutMs;
        }

        @Override
        public boolean                      add(long timestampMs) {
            // Timestamps inside the quiet period return true and never reach the window.
            return timestampMs <= quietTime || super.add(timestampMs);
        }

        @Override
        public boolean                      remove(long timestampMs) {
            return timestampMs <= quietTime || super.remove(timestampMs);
        }

        void                                reset(long thresholdTime) {
            this.quietTime = thresholdTime;

            reuse();
        }

        boolean                             isTimeout(@Timestamp long now) {
            // Reports a timeout only when something is tracked and now falls outside the window's
            // range.
            return !isEmpty() && !inRange(now);
        }

        long                                getNextTimeout(@Timestamp long currentTime) {
            return (isEmpty() ? currentTime : minTimestamp) + timeoutMs;
        }

        int                                 getPrecision() {
            // Bucket width in ms is the timeout rounded up to a power of two, split over the
            // buckets, with a minimum of 1. For 30000 ms this gives 32768 / 512 = 64; for 100 ms
            // it gives 128 / 512 = 0, raised to 1.
            return Math.max(BitUtil.nextPowerOfTwo(timeoutMs) / buckets.length, 1);
        }
    }

}
