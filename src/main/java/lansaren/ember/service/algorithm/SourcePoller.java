package lansaren.ember.service.algorithm;

/**
 * Reads an input stream on the caller's thread.
 */
public interface SourcePoller {

    /** Reads at most limit messages and returns how many it read. */
    int poll(int limit);

    /**
     * Call once reading is done.
     */
    void close();
}
