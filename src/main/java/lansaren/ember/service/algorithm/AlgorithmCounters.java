package lansaren.ember.service.algorithm;

/**
 * Names of the counters kept for an algorithm.
 */
public final class AlgorithmCounters {

    private AlgorithmCounters() {
    }

    /** For example "Algorithm.TWAP.Enabled". */
    public static String counter(String algorithmName, String suffix) {
        // Name and suffix are used as given; nothing is escaped or checked.
        return "Algorithm." + algorithmName + '.' + suffix;
    }
}
