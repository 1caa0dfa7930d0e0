// Stand-in for the maker's order book library (lansaren.quoteflow): whether a new or broken exchange book ignores increments until a snapshot.
package lansaren.quoteflow.orderbook;

public enum OrderBookWaitingSnapshotMode {
    WAITING_FOR_SNAPSHOT, NOT_WAITING_FOR_SNAPSHOT
}
