/*
 * Decodes a cancel event into one MutableOrderCancelEvent created with the decoder. The base class
 * reads every shared order-event field first, then this class reads the reason and the request id.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderCancelEventDecoder extends OrderEventDecoder<MutableOrderCancelEvent> {

    public OrderCancelEventDecoder(ObjectArrayList<CustomAttribute> attributes,
                                   CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderCancelEvent(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderCancelEvent message) {
        super.read(message);
        // The reason and the request id must be read in the same order
        // OrderCancelEventEncoder.write puts them. Swapping them would fill each field with the
        // other's text without any error.
        message.setReason(getText());
        message.setRequestId(getText());
    }
}
