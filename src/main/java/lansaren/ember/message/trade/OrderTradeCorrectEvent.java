/*
 * A trade event that adds a reference event id as text.
 */
package lansaren.ember.message.trade;

public interface OrderTradeCorrectEvent extends OrderTradeEvent {
    CharSequence getReferenceEventId();
}
