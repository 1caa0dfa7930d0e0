/*
 * Decodes a new-order request by reading the order-entry fields through OrderEntryRequestDecoder
 * and then nine fields of its own. It also serves as the element decoder for order lists.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderNewRequestDecoder extends OrderEntryRequestDecoder<MutableOrderNewRequest> {

    /**
     * Builds a decoder that owns its own empty attribute list and a CachedFactory made with 8 and
     * a constructor reference for CustomAttributeDecoder, so no shared state has to be passed in.
     */
    public OrderNewRequestDecoder() {
        this(new ObjectArrayList<>(), new CachedFactory<>(8, CustomAttributeDecoder::new));
    }

    public OrderNewRequestDecoder(ObjectArrayList<CustomAttribute> attributes,
                                  CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderNewRequest(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderNewRequest message) {
        // After the entry fields, the reads follow OrderNewRequestEncoder.write exactly, with the
        // single long, the parent source id, as the fourth field.
        super.read(message);
        message.setUserData(getText());
        message.setModuleKey(getText());
        message.setPortfolioKey(getText());
        message.setParentSourceId(getLong());
        message.setParentOrderId(getText());
        message.setTraderGroup(getText());
        message.setParty(getText());
        message.setClearingBroker(getText());
        message.setClearingAccount(getText());
    }
}
