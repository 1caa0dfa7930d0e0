/*
 * Read-only view of an option instrument update: the base instrument fields plus strike,
 * expiration timestamp, underlying and three enum classifications.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Timestamp;

public interface OptionUpdate extends InstrumentUpdate {
    double getStrikePrice();
    @Timestamp long getExpirationDate();
    CharSequence getUnderlying();
    OptionContractType getPutCall();
    OptionType getOptionType();
    OptionPeriodicity getOptionPeriodicity();
}
