// Stand-in for the tick database message classes (lansaren.timebase.api.messages): an exchange-traded synthetic whose rule names its legs.
package lansaren.timebase.api.messages.securities;

public class ExchangeTradedSynthetic extends GenericInstrument {
    private CharSequence rule;

    public CharSequence getRule() {
        return rule;
    }
}
