/*
 * Decodes the trade correct event the same way the cancel event's decoder does. It reads the
 * trade-event fields through the base class, then one text field as the reference event id, and
 * fills a MutableOrderTradeCorrectEvent.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderTradeCorrectEventDecoder extends OrderTradeEventDecoder<MutableOrderTradeCorrectEvent> {

    public OrderTradeCorrectEventDecoder(ObjectArrayList<CustomAttribute> attributes,
                                         CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderTradeCorrectEvent(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderTradeCorrectEvent message) {
        super.read(message);
        message.setReferenceEventId(getText());
    }
}
