/*
 * Mutable request to cancel one order. On top of the common trade API fields, it carries the order
 * id, trader, flags, request id, external order id and reason. It acts both as an
 * OrderCancelRequest view and as a mutable order and trade API request. copyFrom, reuse and
 * appendTo each handle the parent's fields before their own, and all three walk the fields in the
 * same order.
 */
package lansaren.ember.message.trade;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderCancelRequest extends MutableTradeApiMessage
        implements OrderCancelRequest, MutableOrderRequest, MutableTradeApiRequest {

    private CharSequence orderId;
    private CharSequence traderId;
    /**
     * A plain int with no unset sentinel: both the default and reuse leave it at 0.
     */
    private int flags;
    private CharSequence requestId;
    private CharSequence externalOrderId;
    private CharSequence reason;

    public MutableOrderCancelRequest() {
    }

    public MutableOrderCancelRequest(OrderCancelRequest message) {
        // Fills every field from the given request through copyFrom, after the field initializers
        // have run.
        copyFrom(message);
    }

    public CharSequence getOrderId() { return orderId; }
    public void setOrderId(CharSequence orderId) { this.orderId = orderId; }

    public CharSequence getTraderId() { return traderId; }
    public void setTraderId(CharSequence traderId) { this.traderId = traderId; }

    public int getFlags() { return flags; }
    public void setFlags(int flags) { this.flags = flags; }

    public CharSequence getRequestId() { return requestId; }
    public void setRequestId(CharSequence requestId) { this.requestId = requestId; }

    public CharSequence getExternalOrderId() { return externalOrderId; }
    public void setExternalOrderId(CharSequence externalOrderId) { this.externalOrderId = externalOrderId; }

    public CharSequence getReason() { return reason; }
    public void setReason(CharSequence reason) { this.reason = reason; }

    public void copyFrom(OrderCancelRequest message) {
        super.copyFrom(message);
        orderId = copyOf(message.getOrderId());
        traderId = copyOf(message.getTraderId());
        // Flags is an int and is assigned directly, while each text field goes through copyOf.
        flags = message.getFlags();
        requestId = copyOf(message.getRequestId());
        externalOrderId = copyOf(message.getExternalOrderId());
        reason = copyOf(message.getReason());
    }

    @Override
    public void reuse() {
        super.reuse();
        orderId = null;
        traderId = null;
        // Zero is the only reset value here that is not null, and it matches the field's default.
        flags = 0;
        requestId = null;
        externalOrderId = null;
        reason = null;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "orderId", orderId);
        append(builder, "traderId", traderId);
        append(builder, "flags", flags);
        append(builder, "requestId", requestId);
        append(builder, "externalOrderId", externalOrderId);
        append(builder, "reason", reason);
    }
}
