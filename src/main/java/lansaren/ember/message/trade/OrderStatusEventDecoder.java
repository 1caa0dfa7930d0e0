/*
 * Decodes the order status event by reading the inherited order-event fields, then the original
 * order id, then the last-report flag and finally the order-unknown flag. The two booleans are
 * positional, so their order must match the encoder's.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderStatusEventDecoder extends OrderEventDecoder<MutableOrderStatusEvent> {

    public OrderStatusEventDecoder(ObjectArrayList<CustomAttribute> attributes,
                                   CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderStatusEvent(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderStatusEvent message) {
        super.read(message);
        message.setOriginalOrderId(getText());
        message.setLastReport(getBoolean());
        message.setOrderUnknown(getBoolean());
    }
}
