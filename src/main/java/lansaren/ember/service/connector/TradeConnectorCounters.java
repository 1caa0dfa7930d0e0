package lansaren.ember.service.connector;

/**
 * Names of the counters kept for a trade connector.
 */
public final class TradeConnectorCounters {

    private TradeConnectorCounters() {
    }

    /** For example "TradeConnector.SIM.Enabled". */
    public static String counter(String connectorName, String suffix) {
        // Name and suffix go in as given, with dots between.
        return "TradeConnector." + connectorName + '.' + suffix;
    }
}
