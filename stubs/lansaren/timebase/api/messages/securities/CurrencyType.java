// Stand-in for the tick database message classes (lansaren.timebase.api.messages): the kind of a currency pair.
package lansaren.timebase.api.messages.securities;

public enum CurrencyType {
    SPOT, CROSS
}
