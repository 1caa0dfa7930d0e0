// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a stock.
package lansaren.timebase.api.messages.securities;

public class Equity extends GenericInstrument {
}
