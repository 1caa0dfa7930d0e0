// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a currency as the currency metadata service returns it.
package lansaren.timebase.api.messages.currency;

public final class Currency {
    private final String symbol;

    public Currency(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
