package lansaren.ember.message.trade;

public interface OrderStatusRequest extends TradeApiMessage {
    CharSequence getOrderId();
    boolean hasOrderId();
    CharSequence getExternalOrderId();
    boolean hasExternalOrderId();
    CharSequence getSymbol();
    boolean hasSymbol();
    Side getSide();
    boolean hasSide();
}
