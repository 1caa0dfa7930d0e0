/*
 * Read view of a request to cancel one order, holding ids, flags, a reason and an external order
 * id.
 */
package lansaren.ember.message.trade;

public interface OrderCancelRequest extends TradeApiMessage {
    CharSequence getOrderId();
    CharSequence getTraderId();
    int getFlags();
    CharSequence getRequestId();
    CharSequence getExternalOrderId();
    CharSequence getReason();
}
