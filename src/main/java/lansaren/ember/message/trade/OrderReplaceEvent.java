/*
 * An order event that adds an original order id as text.
 */
package lansaren.ember.message.trade;

public interface OrderReplaceEvent extends OrderEvent {
    CharSequence getOriginalOrderId();
}
