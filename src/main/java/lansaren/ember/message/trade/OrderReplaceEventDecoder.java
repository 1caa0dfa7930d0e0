/*
 * Decodes the replace order event by reading the inherited order-event fields first and then one
 * text field stored as the original order id. This mirrors the write order of
 * OrderReplaceEventEncoder.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderReplaceEventDecoder extends OrderEventDecoder<MutableOrderReplaceEvent> {

    public OrderReplaceEventDecoder(ObjectArrayList<CustomAttribute> attributes,
                                    CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderReplaceEvent(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderReplaceEvent message) {
        super.read(message);
        message.setOriginalOrderId(getText());
    }
}
