// Stand-in for the tick database message classes (lansaren.timebase.api.messages): the exercise style of an option.
package lansaren.timebase.api.messages.securities;

public enum OptionType {
    AMERICAN, EUROPEAN, EXOTIC, BERMUDIAN, DIGITAL
}
