// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a price bar message (NaN = no close).
package lansaren.timebase.api.messages;

public class BarMessage extends MarketMessage implements BarMessageInfo {
    private double close = Double.NaN;

    @Override
    public double getClose() {
        return close;
    }
}
