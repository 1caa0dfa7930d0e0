package lansaren.ember.util;

/**
 * Limits how often one place logs its errors, so that an error repeated on every message does not
 * flood the log. Not thread-safe: each thread keeps its own throttler.
 */
public final class ErrorThrottler {

    private final ErrorThrottlerManager manager;
    private long intervalStart = Long.MIN_VALUE;
    private int count;

    public ErrorThrottler(ErrorThrottlerManager manager) {
        this.manager = manager;
    }

    /** True if this error may be logged; counts it either way. */
    public boolean checkLimit() {
        // An interval starts at the first error after the previous one ended, not on a fixed grid.
        long now = System.currentTimeMillis();
        if (intervalStart == Long.MIN_VALUE || now - intervalStart >= manager.intervalMillis) {
            intervalStart = now;
            count = 0;
        }
        // The count rises even past the limit. For example, with 10 per interval, the 11th error
        // in the same interval returns false.
        return ++count <= manager.maxErrorsPerInterval;
    }
}
