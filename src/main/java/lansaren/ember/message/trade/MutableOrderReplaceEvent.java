/*
 * Mutable order replace event with the original order id as its one added field, handled after the
 * inherited MutableOrderEvent fields in copyFrom, reuse and appendTo.
 */
package lansaren.ember.message.trade;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderReplaceEvent extends MutableOrderEvent implements OrderReplaceEvent {

    private CharSequence originalOrderId;

    public MutableOrderReplaceEvent() {
    }

    public MutableOrderReplaceEvent(OrderReplaceEvent message) {
        copyFrom(message);
    }

    public CharSequence getOriginalOrderId() { return originalOrderId; }
    public void setOriginalOrderId(CharSequence originalOrderId) { this.originalOrderId = originalOrderId; }

    /**
     * The inherited copy runs first; originalOrderId is then taken through copyOf instead of being
     * assigned straight from the source.
     */
    public void copyFrom(OrderReplaceEvent message) {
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
