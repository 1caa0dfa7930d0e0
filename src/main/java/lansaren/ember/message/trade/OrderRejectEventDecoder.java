/*
 * Decodes the order reject event by reading the inherited order-event fields and then one text
 * field as the reason, in the same order that OrderRejectEventEncoder writes them.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderRejectEventDecoder extends OrderEventDecoder<MutableOrderRejectEvent> {

    public OrderRejectEventDecoder(ObjectArrayList<CustomAttribute> attributes,
                                   CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderRejectEvent(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderRejectEvent message) {
        super.read(message);
        message.setReason(getText());
    }
}
