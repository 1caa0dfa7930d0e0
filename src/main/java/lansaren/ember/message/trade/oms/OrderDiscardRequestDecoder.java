/*
 * Decodes an order discard request into a MutableOrderDiscardRequest, reading the common
 * trade-message fields first and then two text fields.
 */
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.CachedFactory;
import lansaren.ember.message.trade.CustomAttribute;
import lansaren.ember.message.trade.CustomAttributeDecoder;
import lansaren.ember.message.trade.TradeApiMessageDecoder;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderDiscardRequestDecoder extends TradeApiMessageDecoder<MutableOrderDiscardRequest> {

    public OrderDiscardRequestDecoder(ObjectArrayList<CustomAttribute> attributes,
                                      CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderDiscardRequest(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderDiscardRequest message) {
        // super.read must run first because the base fields come before orderId and reason, as the
        // encoder's super.write call puts them. Swapping the two getText calls would swap the
        // fields.
        super.read(message);
        message.setOrderId(getText());
        message.setReason(getText());
    }
}
