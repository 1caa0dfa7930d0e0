/*
 * Mutable form of an OrderRestateEvent with no fields of its own; its constructors, copyFrom and
 * reuse only pass through to MutableOrderEvent.
 */
package lansaren.ember.message.trade;

public class MutableOrderRestateEvent extends MutableOrderEvent implements OrderRestateEvent {

    public MutableOrderRestateEvent() {
    }

    public MutableOrderRestateEvent(OrderRestateEvent message) {
        copyFrom(message);
    }

    public void copyFrom(OrderRestateEvent message) {
        super.copyFrom(message);
    }

    @Override
    public void reuse() {
        super.reuse();
    }
}
