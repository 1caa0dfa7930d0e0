/*
 * Order event for a cancel, adding a reason and a request id to the fields inherited from
 * MutableOrderEvent. copyFrom, reuse and appendTo each let the parent handle the inherited fields
 * first, then handle these two.
 */
package lansaren.ember.message.trade;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderCancelEvent extends MutableOrderEvent implements OrderCancelEvent {

    private CharSequence reason;
    private CharSequence requestId;

    public MutableOrderCancelEvent() {
    }

    public MutableOrderCancelEvent(OrderCancelEvent message) {
        // Field initializers have already run at this point, so the values copyFrom sets are the
        // ones that remain.
        copyFrom(message);
    }

    public CharSequence getReason() { return reason; }
    public void setReason(CharSequence reason) { this.reason = reason; }

    public CharSequence getRequestId() { return requestId; }
    public void setRequestId(CharSequence requestId) { this.requestId = requestId; }

    public void copyFrom(OrderCancelEvent message) {
        super.copyFrom(message);
        reason = copyOf(message.getReason());
        requestId = copyOf(message.getRequestId());
    }

    @Override
    public void reuse() {
        super.reuse();
        // Both fields return to null, matching a freshly built instance.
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
