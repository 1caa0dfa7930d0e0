/*
 * Abstract decoder for the order-entry field block that subclasses extend to read their own
 * request types. A subclass passes its mutable message up through the constructor and calls
 * super.read before reading its extra fields, so the byte order is base fields, then entry fields,
 * then subclass fields.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public abstract class OrderEntryRequestDecoder<M extends MutableOrderEntryRequest> extends TradeApiMessageDecoder<M> {

    /**
     * Java's values() returns a new array on every call, so each enum's constants are cached once
     * here and handed to getEnum on every read.
     */
    private static final OrderType[] ORDER_TYPE_VALUES = OrderType.values();
    private static final Side[] SIDE_VALUES = Side.values();
    private static final TimeInForce[] TIME_IN_FORCE_VALUES = TimeInForce.values();

    protected OrderEntryRequestDecoder(M message,
                                       ObjectArrayList<CustomAttribute> attributes,
                                       CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(message, attributes, attributeDecoders);
    }

    @Override
    protected void read(M message) {
        // The fields below are read in the exact order OrderEntryRequestEncoder.write puts them:
        // three texts with flags among them, longs for the codes, expiry, quantities and prices,
        // then three enums.
        super.read(message);
        message.setOrderId(getText());
        message.setTraderId(getText());
        message.setFlags(getInt());
        message.setAccount(getText());
        message.setCurrency(getLong());
        message.setExchangeId(getLong());
        message.setSymbol(getText());
        message.setExpireTime(getLong());
        message.setQuantity(getLong());
        message.setDisplayQuantity(getLong());
        message.setMinQuantity(getLong());
        message.setLimitPrice(getLong());
        message.setStopPrice(getLong());
        message.setPegDifference(getLong());
        message.setOrderType(getEnum(ORDER_TYPE_VALUES));
        message.setSide(getEnum(SIDE_VALUES));
        message.setTimeInForce(getEnum(TIME_IN_FORCE_VALUES));
    }
}
