/*
 * Decodes the replace-reject event by reading two text fields and then two ints after the
 * inherited order-event fields. The order matches exactly how OrderReplaceRejectEventEncoder
 * writes them.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderReplaceRejectEventDecoder extends OrderEventDecoder<MutableOrderReplaceRejectEvent> {

    public OrderReplaceRejectEventDecoder(ObjectArrayList<CustomAttribute> attributes,
                                          CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderReplaceRejectEvent(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderReplaceRejectEvent message) {
        super.read(message);
        message.setOriginalOrderId(getText());
        message.setReason(getText());
        // Swapping these two getInt calls would still decode without error, but each code would
        // land in the other field.
        message.setVendorRejectCode(getInt());
        message.setLansarenRejectCode(getInt());
    }
}
