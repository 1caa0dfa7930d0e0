/*
 * Mutable order event reporting a pending cancel, adding a reason and a request id to the
 * MutableOrderEvent fields. copyFrom, reuse and appendTo each handle the inherited part first and
 * then these two text fields.
 */
package lansaren.ember.message.trade;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderPendingCancelEvent extends MutableOrderEvent implements OrderPendingCancelEvent {

    private CharSequence reason;
    private CharSequence requestId;

    public MutableOrderPendingCancelEvent() {
    }

    public MutableOrderPendingCancelEvent(OrderPendingCancelEvent message) {
        copyFrom(message);
    }

    public CharSequence getReason() { return reason; }
    public void setReason(CharSequence reason) { this.reason = reason; }

    public CharSequence getRequestId() { return requestId; }
    public void setRequestId(CharSequence requestId) { this.requestId = requestId; }

    /**
     * Both text fields pass through copyOf; reason is set before requestId, the same order
     * appendTo prints them in.
     */
    public void copyFrom(OrderPendingCancelEvent message) {
        super.copyFrom(message);
        reason = copyOf(message.getReason());
        requestId = copyOf(message.getRequestId());
    }

    @Override
    public void reuse() {
        super.reuse();
        reason = null;
        requestId = null;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "reason", reason);
        append(builder, "requestId", requestId);
    }
}
