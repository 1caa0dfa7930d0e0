/*
 * Lists the periodicities an option update can carry, daily through quarterly.
 */
package lansaren.ember.message.smd;

public enum OptionPeriodicity {
    DAILY, WEEKLY, MONTHLY, QUARTERLY
}
