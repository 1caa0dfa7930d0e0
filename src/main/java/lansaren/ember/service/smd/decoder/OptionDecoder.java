/*
 * Decodes an Option message into a MutableOptionUpdate through AbstractDecoder. Strike, expiration
 * and underlying are copied directly. The put/call side, exercise style and periodicity go through
 * three static convert overloads, which turn each timebase enum into its ember counterpart. Each
 * convert returns null for null and throws IllegalArgumentException for any constant it does not
 * list.
 */
package lansaren.ember.service.smd.decoder;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CachedFactory;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.ember.message.smd.MutableOptionUpdate;
import lansaren.ember.message.smd.OptionContractType;
import lansaren.ember.message.smd.OptionPeriodicity;
import lansaren.ember.message.smd.OptionType;
import lansaren.timebase.api.messages.securities.Option;
import lansaren.util.collections.generated.ObjectArrayList;

public class OptionDecoder extends AbstractDecoder<Option, MutableOptionUpdate> {

    /**
     * Creates one new MutableOptionUpdate for this decoder, which AbstractDecoder receives with
     * the metadata provider.
     */
    public OptionDecoder(CurrencyMetadataProvider currencyMetadataProvider) {
        super(Option.class, new MutableOptionUpdate(), currencyMetadataProvider);
    }

    /**
     * Also forwards the attribute list and the CachedFactory pools to AbstractDecoder.
     */
    public OptionDecoder(CurrencyMetadataProvider currencyMetadataProvider, ObjectArrayList<InstrumentAttribute> attributes, CachedFactory<MutableInstrumentAttribute> attributeFactory, CachedFactory<AsciiStringBuilder> sequenceFactory) {
        super(Option.class, new MutableOptionUpdate(), currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
    }

    @Override
    protected void copySpecificInstrument(Option instrument, MutableOptionUpdate update, ObjectArrayList<InstrumentAttribute> attributes) {
        update.setStrikePrice(instrument.getStrikePrice());
        update.setExpirationDate(instrument.getExpirationDate());
        update.setUnderlying(instrument.getUnderlying());
        // Java picks the convert overload from each getter's enum type. If a conversion throws,
        // the fields set above it are already on the update.
        update.setPutCall(convert(instrument.getPutCall()));
        update.setOptionType(convert(instrument.getOptionType()));
        update.setOptionPeriodicity(convert(instrument.getOptionPeriodicity()));
    }

    /**
     * Maps by constant name, so timebase PUT returns ember PUT. Null passes through as null.
     */
    public static OptionContractType convert(lansaren.timebase.api.messages.securities.OptionContractType value) {
        if (value == null) {
            return null;
        }

        switch (value) {
            case PUT:
                return OptionContractType.PUT;
            case CALL:
                return OptionContractType.CALL;

            default: throw new IllegalArgumentException("Unsupported option contract type.");
        }
    }

    /**
     * Accepts the five exercise styles listed here, each mapped to the ember constant of the same
     * name.
     */
    public static OptionType convert(lansaren.timebase.api.messages.securities.OptionType value) {
        if (value == null) {
            return null;
        }

        switch (value) {
            case AMERICAN:
                return OptionType.AMERICAN;
            case EUROPEAN:
                return OptionType.EUROPEAN;
            case EXOTIC:
                return OptionType.EXOTIC;
            case BERMUDIAN:
                return OptionType.BERMUDIAN;
            case DIGITAL:
                return OptionType.DIGITAL;

            default: throw new IllegalArgumentException("Unsupported option type.");
        }
    }

    /**
     * Covers daily, weekly, monthly and quarterly periodicity. Any other constant throws instead
     * of being dropped.
     */
    public static OptionPeriodicity convert(lansaren.timebase.api.messages.securities.OptionPeriodicity value) {
        if (value == null) {
            return null;
        }

        switch (value) {
            case DAILY:
                return OptionPeriodicity.DAILY;
            case WEEKLY:
                return OptionPeriodicity.WEEKLY;
            case MONTHLY:
                return OptionPeriodicity.MONTHLY;
            case QUARTERLY:
                return OptionPeriodicity.QUARTERLY;

            default: throw new IllegalArgumentException("Unsupported option periodicity.");
        }
    }
}
