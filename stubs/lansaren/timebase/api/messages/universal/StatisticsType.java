// Stand-in for the tick database message classes (lansaren.timebase.api.messages): the kind of a statistics entry.
package lansaren.timebase.api.messages.universal;

public enum StatisticsType {
    SETTLEMENT_PRICE
}
