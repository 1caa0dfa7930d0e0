// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a last-trade message.
package lansaren.timebase.api.messages;

public interface TradeMessageInfo extends MarketMessageInfo {
    double getPrice();
}
