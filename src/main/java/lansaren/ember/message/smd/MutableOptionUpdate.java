/*
 * Holds an option instrument update, adding a strike price, an expiration timestamp, an underlying
 * text and three enum classifications to the base instrument fields. OptionUpdateDecoder fills an
 * instance of this class from the wire, and OptionUpdateEncoder writes any OptionUpdate, so the
 * field order in their read and write has to agree. copyFrom, equals and appendTo each handle the
 * base part first and then these six fields.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Timestamp;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;
import static lansaren.ember.message.common.MessageUtil.copyOf;
import static lansaren.ember.message.common.MessageUtil.same;

public class MutableOptionUpdate extends MutableInstrumentUpdate implements OptionUpdate {

    /**
     * NaN marks the strike price as unset, and Long.MIN_VALUE does the same for the expiration
     * date.
     */
    private double strikePrice = Double.NaN;
    private @Timestamp long expirationDate = Long.MIN_VALUE;
    private CharSequence underlying;
    /**
     * The three enum fields stay null until a value is set or copied in.
     */
    private OptionContractType putCall;
    private OptionType optionType;
    private OptionPeriodicity optionPeriodicity;

    public MutableOptionUpdate() {
    }

    public MutableOptionUpdate(OptionUpdate message) {
        copyFrom(message);
    }

    public double getStrikePrice() { return strikePrice; }
    public void setStrikePrice(double strikePrice) { this.strikePrice = strikePrice; }

    public long getExpirationDate() { return expirationDate; }
    public void setExpirationDate(long expirationDate) { this.expirationDate = expirationDate; }

    public CharSequence getUnderlying() { return underlying; }
    public void setUnderlying(CharSequence underlying) { this.underlying = underlying; }

    public OptionContractType getPutCall() { return putCall; }
    public void setPutCall(OptionContractType putCall) { this.putCall = putCall; }

    public OptionType getOptionType() { return optionType; }
    public void setOptionType(OptionType optionType) { this.optionType = optionType; }

    public OptionPeriodicity getOptionPeriodicity() { return optionPeriodicity; }
    public void setOptionPeriodicity(OptionPeriodicity optionPeriodicity) { this.optionPeriodicity = optionPeriodicity; }

    /**
     * Only underlying goes through copyOf; the strike, the timestamp and the enums are assigned
     * directly.
     */
    public void copyFrom(OptionUpdate message) {
        super.copyFrom(message);
        strikePrice = message.getStrikePrice();
        expirationDate = message.getExpirationDate();
        underlying = copyOf(message.getUnderlying());
        putCall = message.getPutCall();
        optionType = message.getOptionType();
        optionPeriodicity = message.getOptionPeriodicity();
    }

    @Override
    public MutableOptionUpdate copy() {
        return new MutableOptionUpdate(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        final MutableOptionUpdate that = (MutableOptionUpdate) o;
        // Double.compare makes two NaN strikes equal, so two messages with unset strikes can
        // match, while 0.0 and -0.0 count as different.
        return Double.compare(strikePrice, that.strikePrice) == 0
                && expirationDate == that.expirationDate
                && same(underlying, that.underlying)
                && putCall == that.putCall
                && optionType == that.optionType
                && optionPeriodicity == that.optionPeriodicity;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        // Fields are appended after the base ones in declaration order, the same order the decoder
        // reads them.
        append(builder, "strikePrice", strikePrice);
        appendTimestamp(builder, "expirationDate", expirationDate);
        append(builder, "underlying", underlying);
        append(builder, "putCall", putCall);
        append(builder, "optionType", optionType);
        append(builder, "optionPeriodicity", optionPeriodicity);
    }
}
