/*
 * Decodes option updates by reading the base instrument fields through the parent decoder and then
 * the option fields, into the MutableOptionUpdate handed to the parent constructor.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OptionUpdateDecoder extends InstrumentUpdateDecoder<MutableOptionUpdate> {

    /**
     * Enum values() returns a fresh array on every call, so the arrays are built once here and
     * reused for each read.
     */
    private static final OptionContractType[] OPTION_CONTRACT_TYPE_VALUES = OptionContractType.values();
    private static final OptionType[] OPTION_TYPE_VALUES = OptionType.values();
    private static final OptionPeriodicity[] OPTION_PERIODICITY_VALUES = OptionPeriodicity.values();

    public OptionUpdateDecoder(ObjectArrayList<InstrumentAttribute> attributes,
                               CachedFactory<InstrumentAttributeDecoder> attributeDecoders) {
        super(new MutableOptionUpdate(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOptionUpdate message) {
        // Reads must follow OptionUpdateEncoder.write field for field; any reordering misreads
        // every later field.
        super.read(message);
        message.setStrikePrice(getDouble());
        message.setExpirationDate(getLong());
        message.setUnderlying(getText());
        message.setPutCall(getEnum(OPTION_CONTRACT_TYPE_VALUES));
        message.setOptionType(getEnum(OPTION_TYPE_VALUES));
        message.setOptionPeriodicity(getEnum(OPTION_PERIODICITY_VALUES));
    }
}
