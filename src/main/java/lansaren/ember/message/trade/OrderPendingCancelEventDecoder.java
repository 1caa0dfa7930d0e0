/*
 * Decodes a pending-cancel event: the shared order-event fields through the base class, then the
 * reason and request id texts, into one mutable event per decoder.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderPendingCancelEventDecoder extends OrderEventDecoder<MutableOrderPendingCancelEvent> {

    public OrderPendingCancelEventDecoder(ObjectArrayList<CustomAttribute> attributes,
                                          CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderPendingCancelEvent(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderPendingCancelEvent message) {
        super.read(message);
        // The reason is read before the request id, the order the encoder writes them; swapping
        // the reads would swap the values silently.
        message.setReason(getText());
        message.setRequestId(getText());
    }
}
