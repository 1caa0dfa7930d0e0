/*
 * Decodes a cancel request into a single MutableOrderCancelRequest. It reads the base
 * trade-message fields first and then the request's own fields, in the same sequence the encoder
 * writes them.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderCancelRequestDecoder extends TradeApiMessageDecoder<MutableOrderCancelRequest> {

    public OrderCancelRequestDecoder(ObjectArrayList<CustomAttribute> attributes,
                                     CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderCancelRequest(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderCancelRequest message) {
        super.read(message);
        message.setOrderId(getText());
        message.setTraderId(getText());
        // The flags int sits between the trader id and the request id. Reading it at any other
        // point would shift every later text field.
        message.setFlags(getInt());
        message.setRequestId(getText());
        message.setExternalOrderId(getText());
        message.setReason(getText());
    }
}
