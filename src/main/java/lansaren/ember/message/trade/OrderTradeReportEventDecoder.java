/*
 * Decodes the trade report event by reading the trade-event fields through the base decoder and
 * then two longs: commission first, commission currency second. This is the order
 * OrderTradeReportEventEncoder writes them. Both are raw longs, so no text or enum handling is
 * involved.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderTradeReportEventDecoder extends OrderTradeEventDecoder<MutableOrderTradeReportEvent> {

    public OrderTradeReportEventDecoder(ObjectArrayList<CustomAttribute> attributes,
                                        CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderTradeReportEvent(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderTradeReportEvent message) {
        super.read(message);
        message.setCommission(getLong());
        message.setCommissionCurrency(getLong());
    }
}
