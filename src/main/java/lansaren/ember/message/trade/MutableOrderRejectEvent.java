/*
 * Mutable order reject event that adds a reason text to the MutableOrderEvent fields; copyFrom,
 * reuse and appendTo each defer to the inherited version first and then handle reason.
 */
package lansaren.ember.message.trade;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderRejectEvent extends MutableOrderEvent implements OrderRejectEvent {

    private CharSequence reason;

    public MutableOrderRejectEvent() {
    }

    public MutableOrderRejectEvent(OrderRejectEvent message) {
        copyFrom(message);
    }

    public CharSequence getReason() { return reason; }
    public void setReason(CharSequence reason) { this.reason = reason; }

    public void copyFrom(OrderRejectEvent message) {
        super.copyFrom(message);
        reason = copyOf(message.getReason());
    }

    @Override
    public void reuse() {
        super.reuse();
        // reason is reset to null, so a reused event shows no reason until one is set again.
        reason = null;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "reason", reason);
    }
}
