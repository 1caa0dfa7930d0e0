/*
 * Mutable form of an OrderNewEvent that adds no fields: its constructors, copyFrom and reuse only
 * pass through to MutableOrderEvent.
 */
package lansaren.ember.message.trade;

public class MutableOrderNewEvent extends MutableOrderEvent implements OrderNewEvent {

    public MutableOrderNewEvent() {
    }

    public MutableOrderNewEvent(OrderNewEvent message) {
        copyFrom(message);
    }

    public void copyFrom(OrderNewEvent message) {
        super.copyFrom(message);
    }

    @Override
    public void reuse() {
        super.reuse();
    }
}
