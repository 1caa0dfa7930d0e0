// Stand-in for the tick database message classes (lansaren.timebase.api.messages): one entry of a package (book level, trade, statistic); exchangeId is alphanumeric.
package lansaren.timebase.api.messages.universal;

public interface BaseEntryInfo {
    long getExchangeId();
}
