/*
 * Mutable pending-replace order event that adds one text field, the original order id, to the
 * MutableOrderEvent fields. copyFrom sets it through copyOf after the inherited copy, reuse nulls
 * it, and appendTo prints it last.
 */
package lansaren.ember.message.trade;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderPendingReplaceEvent extends MutableOrderEvent implements OrderPendingReplaceEvent {

    private CharSequence originalOrderId;

    public MutableOrderPendingReplaceEvent() {
    }

    /**
     * Copy constructor: starts empty and fills itself from the given event through copyFrom.
     */
    public MutableOrderPendingReplaceEvent(OrderPendingReplaceEvent message) {
        copyFrom(message);
    }

    public CharSequence getOriginalOrderId() { return originalOrderId; }
    public void setOriginalOrderId(CharSequence originalOrderId) { this.originalOrderId = originalOrderId; }

    public void copyFrom(OrderPendingReplaceEvent message) {
        super.copyFrom(message);
        originalOrderId = copyOf(message.getOriginalOrderId());
    }

    @Override
    public void reuse() {
        super.reuse();
        originalOrderId = null;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "originalOrderId", originalOrderId);
    }
}
