// Stand-in for the maker's utility library (lansaren.anvil.util.clock): wall-clock time in epoch milliseconds.
package lansaren.anvil.util.clock;

@FunctionalInterface
public interface EpochClock {

    long time();
}
