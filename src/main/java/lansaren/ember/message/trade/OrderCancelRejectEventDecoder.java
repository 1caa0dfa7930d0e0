/*
 * Decodes a cancel reject into one MutableOrderCancelRejectEvent owned by the decoder. It reads
 * the shared order-event fields through the base class, then the reason, the request id and the
 * two reject codes, in the order the encoder writes them.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderCancelRejectEventDecoder extends OrderEventDecoder<MutableOrderCancelRejectEvent> {

    public OrderCancelRejectEventDecoder(ObjectArrayList<CustomAttribute> attributes,
                                         CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderCancelRejectEvent(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderCancelRejectEvent message) {
        super.read(message);
        message.setReason(getText());
        message.setRequestId(getText());
        // Both codes come after the two texts. Exchanging these two getInt calls would silently
        // swap the vendor code and the other code.
        message.setVendorRejectCode(getInt());
        message.setLansarenRejectCode(getInt());
    }
}
