/*
 * A trade API message carrying two order ids, a symbol and a side.
 */
package lansaren.ember.message.trade;

public interface OrderStatusRequest extends TradeApiMessage {
    CharSequence getOrderId();
    CharSequence getExternalOrderId();
    CharSequence getSymbol();
    Side getSide();
}
