/*
 * Decodes the restate event using only the inherited order-event read, since no read override is
 * declared here. This class only supplies the message instance to fill.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderRestateEventDecoder extends OrderEventDecoder<MutableOrderRestateEvent> {

    public OrderRestateEventDecoder(ObjectArrayList<CustomAttribute> attributes,
                                    CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderRestateEvent(), attributes, attributeDecoders);
    }
}
