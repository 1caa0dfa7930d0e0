// Stand-in for the tick database message classes (lansaren.timebase.api.messages): the state of a market data connector.
package lansaren.timebase.api.messages.service;

public enum DataConnectorStatus {
    CONNECTED,
    DISCONNECTED_BY_COMPLETED_BATCH,
    DISCONNECTED_BY_ERROR_AND_RECONNECTING,
    DISCONNECTED_BY_USER,
    DISCONNECTED_BY_ERROR_AND_HALTED,
    DISCONNECTED_BY_VENDOR_AND_HALTED,
    DISCONNECTED_BY_VENDOR_AND_RECONNECTING
}
