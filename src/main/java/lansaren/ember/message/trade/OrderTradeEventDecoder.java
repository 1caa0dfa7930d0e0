/*
 * Provides shared decoding for trade events. After the order-event fields it reads four longs and
 * two enums, and subclasses then append their own fields. The read order matches
 * OrderTradeEventEncoder.write field for field.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public abstract class OrderTradeEventDecoder<M extends MutableOrderTradeEvent> extends OrderEventDecoder<M> {

    /**
     * Both arrays are cached because values() allocates a fresh copy on every call.
     */
    private static final MultiLegReportingType[] MULTI_LEG_REPORTING_TYPE_VALUES = MultiLegReportingType.values();
    private static final AggressorIndicator[] AGGRESSOR_INDICATOR_VALUES = AggressorIndicator.values();

    protected OrderTradeEventDecoder(M message,
                                     ObjectArrayList<CustomAttribute> attributes,
                                     CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(message, attributes, attributeDecoders);
    }

    @Override
    protected void read(M message) {
        super.read(message);
        message.setTradePrice(getLong());
        message.setTradeQuantity(getLong());
        // Settlement date comes before trade date both here and in the encoder. Swapping the order
        // on only one side would silently exchange the two values.
        message.setSettlementDate(getLong());
        message.setTradeDate(getLong());
        message.setMultiLegReportingType(getEnum(MULTI_LEG_REPORTING_TYPE_VALUES));
        message.setAggressorSide(getEnum(AGGRESSOR_INDICATOR_VALUES));
    }
}
