// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a price bar message.
package lansaren.timebase.api.messages;

public interface BarMessageInfo extends MarketMessageInfo {
    double getClose();
}
