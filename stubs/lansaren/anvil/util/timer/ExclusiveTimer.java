// Stand-in for the maker's utility library (lansaren.anvil.util.timer): a timer for one thread, run by calling execute(now, limit).
package lansaren.anvil.util.timer;

import java.util.PriorityQueue;

public final class ExclusiveTimer implements Timer {

    private final PriorityQueue<Job<?>> jobs;
    private long sequence;

    public ExclusiveTimer(final int capacity) {
        this.jobs = new PriorityQueue<>(capacity);
    }

    @Override
    public <T> TimerJob schedule(final long time, final TimerCallback<T> callback, final T cookie) {
        final Job<T> job = new Job<>(callback, cookie);
        job.enqueue(time);
        return job;
    }

    /** Runs up to limit jobs due at now; returns how many ran. */
    public int execute(final long now, final int limit) {
        int count = 0;
        while (count < limit && !jobs.isEmpty() && jobs.peek().time <= now) {
            final Job<?> job = jobs.poll();
            if (!job.cancelled) {
                count++;
                final long next = job.run(now);
                if (next != Long.MIN_VALUE && !job.cancelled) {
                    job.enqueue(next);
                }
            }
        }
        return count;
    }

    private final class Job<T> implements TimerJob, Comparable<Job<?>> {

        private final TimerCallback<T> callback;
        private final T cookie;
        private long time;
        private long order;
        private boolean cancelled;

        Job(final TimerCallback<T> callback, final T cookie) {
            this.callback = callback;
            this.cookie = cookie;
        }

        void enqueue(final long time) {
            this.time = time;
            this.order = sequence++;
            jobs.add(this);
        }

        long run(final long now) {
            return callback.onTimer(now, cookie);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public int compareTo(final Job<?> other) {
            final int result = Long.compare(time, other.time);
            return result != 0 ? result : Long.compare(order, other.order);
        }
    }
}
