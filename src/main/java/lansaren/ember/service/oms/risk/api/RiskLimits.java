package lansaren.ember.service.oms.risk.api;

/**
 * The limit values of one risk table row, by limit name; a limit that is not set is null. The
 * version changes whenever the row changes.
 */
public interface RiskLimits {

    int getVersion();

    Object getLimit(String limitName);

    default boolean upToDate(int version) {
        return getVersion() == version;
    }

    default int getIntLimit(String limitName, int defaultValue) {
        Object value = getLimit(limitName);
        // A DOUBLE value of 2.7 read here gives 2. A non-numeric value throws ClassCastException.
        return value == null ? defaultValue : ((Number) value).intValue();
    }

    default double getDoubleLimit(String limitName, double defaultValue) {
        Object value = getLimit(limitName);
        return value == null ? defaultValue : ((Number) value).doubleValue();
    }

    /** In seconds. */
    default Long getDurationLimit(String limitName, Long defaultValue) {
        Object value = getLimit(limitName);
        // Holds the Long of seconds that DURATION parsing gives.
        return value == null ? defaultValue : (Long) value;
    }
}
