/*
 * Decodes the replace request by reading the inherited order-entry request fields first and then
 * one text field as the original order id. This matches the write order of
 * OrderReplaceRequestEncoder.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderReplaceRequestDecoder extends OrderEntryRequestDecoder<MutableOrderReplaceRequest> {

    public OrderReplaceRequestDecoder(ObjectArrayList<CustomAttribute> attributes,
                                      CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderReplaceRequest(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderReplaceRequest message) {
        super.read(message);
        message.setOriginalOrderId(getText());
    }
}
