// Stand-in for the tick database message classes (lansaren.timebase.api.messages): the side that initiated a trade.
package lansaren.timebase.api.messages;

public enum AggressorSide {
    BUY, SELL
}
