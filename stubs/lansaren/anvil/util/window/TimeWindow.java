// Stand-in for the maker's utility library (lansaren.anvil.util.window): counts timestamps in time buckets and tells when the oldest has left a window of the given length.
package lansaren.anvil.util.window;

import lansaren.anvil.util.BitUtil;
import lansaren.anvil.util.Reusable;

import java.util.Arrays;

public class TimeWindow implements Reusable {

    /** Start of the oldest non-empty bucket; meaningless while empty. */
    protected long minTimestamp = Long.MIN_VALUE;
    /** Timestamp counts; bucket number (timestamp / precision) modulo the length. */
    protected final int[] buckets;

    private final int window;
    private final int precision;
    private long maxTimestamp = Long.MIN_VALUE;
    private int size;

    public TimeWindow(final int window, final int bucketCount) {
        this.window = window;
        this.buckets = new int[bucketCount];
        this.precision = Math.max(BitUtil.nextPowerOfTwo(window) / bucketCount, 1);
    }

    /** Records the timestamp; returns false (recording nothing) if the window would then span window ms or more, i.e. the oldest entry timed out. */
    public boolean add(final long timestamp) {
        final long start = Math.floorDiv(timestamp, precision) * precision;
        final long min = isEmpty() ? start : Math.min(minTimestamp, start);
        if (Math.max(maxTimestamp, timestamp) - min >= window) {
            return false;
        }
        buckets[index(timestamp)]++;
        minTimestamp = min;
        maxTimestamp = Math.max(maxTimestamp, timestamp);
        size++;
        return true;
    }

    /** Removes one occurrence of the timestamp; returns false if it is not held. */
    public boolean remove(final long timestamp) {
        final int index = index(timestamp);
        if (isEmpty() || timestamp < minTimestamp || timestamp > maxTimestamp || buckets[index] == 0) {
            return false;
        }
        buckets[index]--;
        if (--size == 0) {
            reuse();
        } else {
            while (buckets[index(minTimestamp)] == 0) {
                minTimestamp += precision;
            }
        }
        return true;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /** True while the oldest entry is younger than the window at now. */
    public boolean inRange(final long now) {
        return now - minTimestamp < window;
    }

    public long getMinTimestamp() {
        return minTimestamp;
    }

    @Override
    public void reuse() {
        Arrays.fill(buckets, 0);
        size = 0;
        minTimestamp = Long.MIN_VALUE;
        maxTimestamp = Long.MIN_VALUE;
    }

    private int index(final long timestamp) {
        return (int) Math.floorMod(Math.floorDiv(timestamp, precision), (long) buckets.length);
    }
}
