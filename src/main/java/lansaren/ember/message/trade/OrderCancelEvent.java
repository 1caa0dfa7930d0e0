/*
 * Read view of an order event that also carries a reason and a request id.
 */
package lansaren.ember.message.trade;

public interface OrderCancelEvent extends OrderEvent {
    CharSequence getReason();
    CharSequence getRequestId();
}
