// Stand-in for the tick database message classes (lansaren.timebase.api.messages): an option.
package lansaren.timebase.api.messages.securities;

import lansaren.anvil.util.annotation.Timestamp;

public class Option extends GenericInstrument {
    private double strikePrice = Double.NaN;
    @Timestamp
    private long expirationDate = Long.MIN_VALUE;
    private CharSequence underlying;
    private OptionContractType putCall;
    private OptionType optionType;
    private OptionPeriodicity optionPeriodicity;

    public double getStrikePrice() {
        return strikePrice;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public CharSequence getUnderlying() {
        return underlying;
    }

    public OptionContractType getPutCall() {
        return putCall;
    }

    public OptionType getOptionType() {
        return optionType;
    }

    public OptionPeriodicity getOptionPeriodicity() {
        return optionPeriodicity;
    }
}
