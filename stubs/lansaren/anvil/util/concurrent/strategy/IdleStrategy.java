// Stand-in for the maker's concurrency library (lansaren.anvil.util.concurrent.strategy): what a worker thread does after a cycle.
package lansaren.anvil.util.concurrent.strategy;

public interface IdleStrategy {

    /** workCount is the work of the last cycle; 0 means there was nothing to do. */
    void idle(int workCount);
}
