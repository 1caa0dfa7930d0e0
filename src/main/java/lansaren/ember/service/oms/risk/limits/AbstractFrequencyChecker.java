/*
 * Counts signals in a sliding time window and reports a breach when more than the configured
 * number arrive within one period. A ring of the last N timestamps stands in for the window. Each
 * new timestamp replaces the one recorded N signals earlier, and comparing the two shows whether
 * N+1 signals fell inside the period. Subclasses call filter for each signal and decide in
 * onFrequencyLimitBreach how a breach is reported.
 */
package lansaren.ember.service.oms.risk.limits;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.service.oms.risk.api.AbstractRiskRule;
import lansaren.ember.service.oms.risk.api.RiskObserver;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Common logic of frequency limit
 */
public abstract class AbstractFrequencyChecker extends AbstractRiskRule {

    /**
     * Caps the ring size, since one long slot is allocated for each allowed signal.
     */
    private static final long           MAX = 100000;

    /**
     * Checked in the constructor to lie in (0, one day].
     */
    private long                        timePeriod;                 // ms
    private int                         maxNumberOfSignals;
    private TimestampsCircularBuffer    timestamps;

    AbstractFrequencyChecker(String id, int maxNumberOfSignals, Duration timeInterval) {
        super(id);

        // Runs before the interval checks, so a bad count is rejected first.
        setMaxNumberOfSignals(maxNumberOfSignals);

        if (timeInterval == null)
            throw new IllegalArgumentException("Interval is null");

        timePeriod = timeInterval.toMillis();
        if (timePeriod <= 0)
            throw new IllegalArgumentException("Frequency time period must be positive value");

        if (timePeriod > TimeUnit.DAYS.toMillis(1))
            throw new IllegalArgumentException("Frequency time period cannot exceed 1 day");
    }

    /**
     * Zero keeps no buffer and rejects every signal, while a negative count keeps no buffer and
     * turns the check off. Each call starts a new empty buffer, so history from before the change
     * is lost.
     */
    void setMaxNumberOfSignals(int maxNumberOfSignals) {
        if (maxNumberOfSignals <= 0) {
            timestamps = null;
        } else {
            if (maxNumberOfSignals > MAX)
                throw new IllegalArgumentException("Frequency limit must not exceed " + MAX + " (consider smaller time interval)");

            timestamps = new TimestampsCircularBuffer(maxNumberOfSignals);
        }

        this.maxNumberOfSignals = maxNumberOfSignals;
    }

    int getMaxNumberOfSignals() {
        return maxNumberOfSignals;
    }

    long getTimePeriod() {
        return timePeriod;
    }

    protected void filter(@Timestamp long timestamp, RiskObserver observer) {
        if (timestamps == null) {
            if (maxNumberOfSignals == 0 && observer != null)    // If limit is 0, then reject all messages
                onFrequencyLimitBreach(observer);
        } else {
            assert timestamp != Long.MIN_VALUE;
            // The timestamp is recorded on every call, breached or not and even without an
            // observer. Example: limit 3, period 1000 ms, signals at 100, 200, 300, 400: the
            // fourth add returns 100, and 400 - 100 = 300 < 1000 gives a breach.
            final long oldestTimestamp = timestamps.add(timestamp);

            if (observer != null && timestamp - oldestTimestamp < timePeriod)
                onFrequencyLimitBreach(observer);
        }
    }

    protected abstract void onFrequencyLimitBreach(RiskObserver observer);

    private static final class TimestampsCircularBuffer {

        private final long[]    timestamps;
        private int             index;

        TimestampsCircularBuffer(int capacity) {
            assert (capacity > 0);
            this.timestamps = new long[capacity];
            this.index = 0;
        }

        /**
         * Returns the value written capacity adds earlier. Slots start at zero, so the first N
         * adds return 0 and give no breach for timestamps at least one period past zero.
         */
        long add(long timestamp) {
            this.index++;
            if (this.index >= this.timestamps.length)
                this.index = 0;

            final long existingValue = this.timestamps[this.index];
            this.timestamps[this.index] = timestamp;
            return existingValue;
        }
    } // CircularBuffer
}
