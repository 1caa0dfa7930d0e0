// Stand-in for the tick database message classes (lansaren.timebase.api.messages): the side of a quote.
package lansaren.timebase.api.messages;

public enum QuoteSide {
    BID, ASK
}
