/*
 * Holds a mass-cancel request as a reusable mutable object: a request id, a reason and a
 * MassCancelType on top of the fields inherited from MutableTradeApiMessage. copyFrom fills it
 * from any OrderMassCancelRequest, reuse clears it back to nulls, and appendTo adds its three
 * fields after the inherited ones when toString prints the message.
 */
package lansaren.ember.message.trade;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderMassCancelRequest extends MutableTradeApiMessage implements OrderMassCancelRequest {

    private CharSequence requestId;
    private CharSequence reason;
    private MassCancelType cancelType;

    public MutableOrderMassCancelRequest() {
    }

    public MutableOrderMassCancelRequest(OrderMassCancelRequest message) {
        copyFrom(message);
    }

    public CharSequence getRequestId() { return requestId; }
    public void setRequestId(CharSequence requestId) { this.requestId = requestId; }

    public CharSequence getReason() { return reason; }
    public void setReason(CharSequence reason) { this.reason = reason; }

    public MassCancelType getCancelType() { return cancelType; }
    public void setCancelType(MassCancelType cancelType) { this.cancelType = cancelType; }

    /**
     * Runs the inherited copyFrom first so the base fields are set too; the two text fields then
     * go through copyOf, while the enum reference is taken as is.
     */
    public void copyFrom(OrderMassCancelRequest message) {
        super.copyFrom(message);
        requestId = copyOf(message.getRequestId());
        reason = copyOf(message.getReason());
        cancelType = message.getCancelType();
    }

    @Override
    public void reuse() {
        super.reuse();
        requestId = null;
        reason = null;
        cancelType = null;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "requestId", requestId);
        append(builder, "reason", reason);
        append(builder, "cancelType", cancelType);
    }
}
