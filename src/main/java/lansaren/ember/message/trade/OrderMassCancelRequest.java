/*
 * Read view of a request to cancel many orders, with a request id, a reason and a cancel type.
 */
package lansaren.ember.message.trade;

public interface OrderMassCancelRequest extends TradeApiMessage {
    CharSequence getRequestId();
    CharSequence getReason();
    MassCancelType getCancelType();
}
