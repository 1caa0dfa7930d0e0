/*
 * Order event that adds the id of an original order.
 */
package lansaren.ember.message.trade;

public interface OrderPendingReplaceEvent extends OrderEvent {
    CharSequence getOriginalOrderId();
}
