// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a last-trade message (NaN = no price).
package lansaren.timebase.api.messages;

public class TradeMessage extends MarketMessage implements TradeMessageInfo {
    private double price = Double.NaN;

    @Override
    public double getPrice() {
        return price;
    }
}
