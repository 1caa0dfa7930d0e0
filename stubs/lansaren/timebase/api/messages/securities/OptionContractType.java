// Stand-in for the tick database message classes (lansaren.timebase.api.messages): put or call.
package lansaren.timebase.api.messages.securities;

public enum OptionContractType {
    PUT, CALL
}
