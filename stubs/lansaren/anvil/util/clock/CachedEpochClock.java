// Stand-in for the maker's utility library (lansaren.anvil.util.clock): a clock that returns the time last given to update(), set by the loop that owns it.
package lansaren.anvil.util.clock;

public final class CachedEpochClock implements EpochClock {

    private volatile long time = System.currentTimeMillis();

    @Override
    public long time() {
        return time;
    }

    public void update(final long time) {
        this.time = time;
    }
}
