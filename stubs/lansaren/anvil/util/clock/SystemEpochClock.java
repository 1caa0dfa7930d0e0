// Stand-in for the maker's utility library (lansaren.anvil.util.clock): the system clock.
package lansaren.anvil.util.clock;

public final class SystemEpochClock implements EpochClock {

    public static final SystemEpochClock INSTANCE = new SystemEpochClock();

    private SystemEpochClock() {
    }

    @Override
    public long time() {
        return System.currentTimeMillis();
    }
}
