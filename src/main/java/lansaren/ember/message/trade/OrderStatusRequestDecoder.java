/*
 * Decodes the order status request by reading the base trade API fields, then the order id,
 * external order id and symbol as text, and finally the side as an enum. This mirrors
 * OrderStatusRequestEncoder.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderStatusRequestDecoder extends TradeApiMessageDecoder<MutableOrderStatusRequest> {

    /**
     * The array is cached once because Side.values() returns a new array on every call.
     */
    private static final Side[] SIDE_VALUES = Side.values();

    public OrderStatusRequestDecoder(ObjectArrayList<CustomAttribute> attributes,
                                     CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderStatusRequest(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderStatusRequest message) {
        super.read(message);
        message.setOrderId(getText());
        message.setExternalOrderId(getText());
        message.setSymbol(getText());
        message.setSide(getEnum(SIDE_VALUES));
    }
}
