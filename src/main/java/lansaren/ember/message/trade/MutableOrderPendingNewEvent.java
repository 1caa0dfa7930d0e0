/*
 * Mutable form of an OrderPendingNewEvent with no fields of its own; copying and clearing are left
 * to MutableOrderEvent, and it does not override appendTo.
 */
package lansaren.ember.message.trade;

public class MutableOrderPendingNewEvent extends MutableOrderEvent implements OrderPendingNewEvent {

    public MutableOrderPendingNewEvent() {
    }

    public MutableOrderPendingNewEvent(OrderPendingNewEvent message) {
        copyFrom(message);
    }

    public void copyFrom(OrderPendingNewEvent message) {
        super.copyFrom(message);
    }

    @Override
    public void reuse() {
        super.reuse();
    }
}
