/*
 * Decodes a list request: the base fields first, then a list of new-order requests built with
 * OrderNewRequestDecoder instances. The caller supplies both the list to fill and the factory of
 * decoders.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class OrderListRequestDecoder extends TradeApiMessageDecoder<MutableOrderListRequest> {

    /**
     * Caller-owned list that getList fills with the decoded orders, which is then set on the
     * message.
     */
    private final ObjectArrayList<OrderNewRequest> orders;
    /**
     * Supplies the OrderNewRequestDecoder used for each element of the list.
     */
    private final CachedFactory<OrderNewRequestDecoder> orderDecoders;

    public OrderListRequestDecoder(ObjectArrayList<CustomAttribute> attributes,
                                   ObjectArrayList<OrderNewRequest> orders,
                                   CachedFactory<CustomAttributeDecoder> attributeDecoders,
                                   CachedFactory<OrderNewRequestDecoder> orderDecoders) {
        super(new MutableOrderListRequest(), attributes, attributeDecoders);
        this.orders = orders;
        this.orderDecoders = orderDecoders;
    }

    @Override
    protected void read(MutableOrderListRequest message) {
        super.read(message);
        // The list follows the base fields directly; each element uses the layout that
        // OrderNewRequestEncoder writes.
        message.setOrders(getList(orders, orderDecoders));
    }
}
