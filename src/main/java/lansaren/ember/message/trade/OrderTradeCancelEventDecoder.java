/*
 * Decodes the trade cancel event. OrderTradeEventDecoder reads every trade-event field first, and
 * then one text field becomes the reference event id, in the order OrderTradeCancelEventEncoder
 * writes them.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderTradeCancelEventDecoder extends OrderTradeEventDecoder<MutableOrderTradeCancelEvent> {

    public OrderTradeCancelEventDecoder(ObjectArrayList<CustomAttribute> attributes,
                                        CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderTradeCancelEvent(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderTradeCancelEvent message) {
        super.read(message);
        message.setReferenceEventId(getText());
    }
}
