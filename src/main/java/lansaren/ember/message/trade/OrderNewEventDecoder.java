/*
 * Decodes a new-order event using only the inherited order-event read, since the event has no
 * fields of its own. One MutableOrderNewEvent is created per decoder.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderNewEventDecoder extends OrderEventDecoder<MutableOrderNewEvent> {

    public OrderNewEventDecoder(ObjectArrayList<CustomAttribute> attributes,
                                CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderNewEvent(), attributes, attributeDecoders);
    }
}
