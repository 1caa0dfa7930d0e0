/*
 * Decodes the pending-replace order event by reading the inherited order-event fields first and
 * then one text field as the original order id.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderPendingReplaceEventDecoder extends OrderEventDecoder<MutableOrderPendingReplaceEvent> {

    public OrderPendingReplaceEventDecoder(ObjectArrayList<CustomAttribute> attributes,
                                           CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderPendingReplaceEvent(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderPendingReplaceEvent message) {
        super.read(message);
        // This must follow super.read because the text sits after every inherited field in the
        // stream.
        message.setOriginalOrderId(getText());
    }
}
