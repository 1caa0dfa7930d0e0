// Stand-in for the maker's utility library (lansaren.anvil.util.delay): initial delay after the first failure, plus step per further failure, at most max (milliseconds).
package lansaren.anvil.util.delay;

public final class LinearDelay implements Delay {

    private final long initial;
    private final long max;
    private final long step;

    public LinearDelay(final long initial, final long max, final long step) {
        this.initial = initial;
        this.max = max;
        this.step = step;
    }

    @Override
    public long getDelay(final int failures) {
        return Math.min(initial + step * (failures - 1), max);
    }
}
