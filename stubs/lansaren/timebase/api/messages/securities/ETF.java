// Stand-in for the tick database message classes (lansaren.timebase.api.messages): an exchange-traded fund.
package lansaren.timebase.api.messages.securities;

public class ETF extends GenericInstrument {
    private CharSequence underlying;
    private double leverage = Double.NaN;

    public CharSequence getUnderlying() {
        return underlying;
    }

    public double getLeverage() {
        return leverage;
    }
}
