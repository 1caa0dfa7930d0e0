/*
 * Read view of an order event for a pending cancel, adding a reason and a request id.
 */
package lansaren.ember.message.trade;

public interface OrderPendingCancelEvent extends OrderEvent {
    CharSequence getReason();
    CharSequence getRequestId();
}
