package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Timestamp;

public interface OptionUpdate extends InstrumentUpdate {
    double getStrikePrice();
    boolean hasStrikePrice();
    @Timestamp long getExpirationDate();
    boolean hasExpirationDate();
    CharSequence getUnderlying();
    boolean hasUnderlying();
    OptionContractType getPutCall();
    boolean hasPutCall();
    OptionType getOptionType();
    boolean hasOptionType();
    OptionPeriodicity getOptionPeriodicity();
    boolean hasOptionPeriodicity();
}
