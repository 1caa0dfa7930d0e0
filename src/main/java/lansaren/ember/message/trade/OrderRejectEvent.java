/*
 * An order event that adds a text reason.
 */
package lansaren.ember.message.trade;

public interface OrderRejectEvent extends OrderEvent {
    CharSequence getReason();
}
