// Stand-in for the tick database message classes (lansaren.timebase.api.messages): how often an option series expires.
package lansaren.timebase.api.messages.securities;

public enum OptionPeriodicity {
    DAILY, WEEKLY, MONTHLY, QUARTERLY
}
