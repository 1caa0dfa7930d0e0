/*
 * Order event that adds nothing to the common order-event fields.
 */
package lansaren.ember.message.trade;

public interface OrderPendingNewEvent extends OrderEvent {
}
