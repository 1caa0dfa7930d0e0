// Stand-in for the maker's concurrency library (lansaren.anvil.util.concurrent): a unit of work that a WorkerRunner repeats on its thread.
package lansaren.anvil.util.concurrent;

public interface Worker {

    void onOpen();

    /** Returns the work done; 0 lets the runner idle. */
    int doWork();

    void onClose();

    /** The runner repeats doWork while this is true. */
    boolean active();

    /** Asks the worker to stop; any thread may call it. */
    void deactivate();
}
