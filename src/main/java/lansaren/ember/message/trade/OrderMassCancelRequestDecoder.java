/*
 * Decodes a mass cancel request: the base fields, then the request id and reason texts, then the
 * cancel type enum, which is the order the encoder writes them.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderMassCancelRequestDecoder extends TradeApiMessageDecoder<MutableOrderMassCancelRequest> {

    /**
     * The constants array is cached because values() copies it on every call.
     */
    private static final MassCancelType[] MASS_CANCEL_TYPE_VALUES = MassCancelType.values();

    public OrderMassCancelRequestDecoder(ObjectArrayList<CustomAttribute> attributes,
                                         CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(new MutableOrderMassCancelRequest(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableOrderMassCancelRequest message) {
        super.read(message);
        message.setRequestId(getText());
        message.setReason(getText());
        // The enum comes after both texts, the last field the encoder writes.
        message.setCancelType(getEnum(MASS_CANCEL_TYPE_VALUES));
    }
}
