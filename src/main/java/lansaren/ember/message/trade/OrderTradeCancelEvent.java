/*
 * A trade event that adds a reference event id as text.
 */
package lansaren.ember.message.trade;

public interface OrderTradeCancelEvent extends OrderTradeEvent {
    CharSequence getReferenceEventId();
}
