/*
 * Decodes a mass status request: the base fields, then three texts and one long, in the order the
 * encoder writes them.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderMassStatusRequestDecoder extends TradeApiMessageDecoder<MutableOrderMassStatusRequest> {

    public OrderMassStatusRequestDecoder(ObjectArrayList<CustomAttribute> attributes,
                                         CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderMassStatusRequest(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderMassStatusRequest message) {
        super.read(message);
        message.setAccount(getText());
        message.setSymbol(getText());
        message.setTraderId(getText());
        // The exchange id is read as a raw long after the three texts; its has state is not read
        // as a separate field here.
        message.setExchangeId(getLong());
    }
}
