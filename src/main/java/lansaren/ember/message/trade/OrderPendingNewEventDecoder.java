/*
 * Decodes a pending-new event using only the inherited order-event read, since the event declares
 * no fields of its own.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderPendingNewEventDecoder extends OrderEventDecoder<MutableOrderPendingNewEvent> {

    public OrderPendingNewEventDecoder(ObjectArrayList<CustomAttribute> attributes,
                                       CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderPendingNewEvent(), attributes, attributeDecoders);
    }
}
