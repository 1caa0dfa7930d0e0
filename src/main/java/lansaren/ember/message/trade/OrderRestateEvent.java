/*
 * An order event that adds no fields to the base order event.
 */
package lansaren.ember.message.trade;

public interface OrderRestateEvent extends OrderEvent {
}
