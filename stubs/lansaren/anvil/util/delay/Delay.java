// Stand-in for the maker's utility library (lansaren.anvil.util.delay): how long to wait after a number of failures in a row.
package lansaren.anvil.util.delay;

public interface Delay {

    long getDelay(int failures);
}
