/*
 * Abstract decoder for the field block shared by all order events; the cancel, reject, new and
 * pending event decoders extend it. read fills the mutable event in the exact order
 * OrderEventEncoder.write lays the fields out. Subclasses with extra fields call super.read first
 * and then read what they added after this block.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public abstract class OrderEventDecoder<M extends MutableOrderEvent> extends TradeApiMessageDecoder<M> {

    /**
     * values() allocates a copy on every call, so the four enum constant arrays are cached once
     * and reused by each getEnum call.
     */
    private static final OrderStatus[] ORDER_STATUS_VALUES = OrderStatus.values();
    private static final Side[] SIDE_VALUES = Side.values();
    private static final OrderType[] ORDER_TYPE_VALUES = OrderType.values();
    private static final TimeInForce[] TIME_IN_FORCE_VALUES = TimeInForce.values();

    protected OrderEventDecoder(M message,
                                ObjectArrayList<CustomAttribute> attributes,
                                CachedFactory<CustomAttributeDecoder> attributeDecoders) {
        super(message, attributes, attributeDecoders);
    }

    @Override
    protected void read(M message) {
        // The base trade-message fields come before the order-event block, so this call must stay
        // first.
        super.read(message);
        message.setOrderId(getText());
        // The order status enum directly follows the order id, unlike the side, type and
        // time-in-force enums, which come after the symbol. Moving any read out of this sequence
        // would misalign every field after it.
        message.setOrderStatus(getEnum(ORDER_STATUS_VALUES));
        message.setEventId(getText());
        message.setExternalOrderId(getText());
        message.setTraderId(getText());
        message.setTraderGroup(getText());
        message.setAccount(getText());
        message.setClearingBroker(getText());
        message.setClearingAccount(getText());
        message.setParty(getText());
        message.setAveragePrice(getLong());
        message.setCumulativeQuantity(getLong());
        message.setRemainingQuantity(getLong());
        message.setQuantity(getLong());
        message.setDisplayQuantity(getLong());
        message.setMinQuantity(getLong());
        message.setLimitPrice(getLong());
        message.setStopPrice(getLong());
        message.setCurrency(getLong());
        message.setExchangeId(getLong());
        message.setSymbol(getText());
        message.setSide(getEnum(SIDE_VALUES));
        message.setOrderType(getEnum(ORDER_TYPE_VALUES));
        message.setTimeInForce(getEnum(TIME_IN_FORCE_VALUES));
        message.setExpireTime(getLong());
        message.setModuleKey(getText());
        message.setPortfolioKey(getText());
        message.setUserData(getText());
        message.setCorrelationOrderId(getText());
        message.setParentOrderId(getText());
        // The parent source id is the last field of the block, and subclass fields start right
        // after it.
        message.setParentSourceId(getLong());
    }
}
