/*
 * A settable order discard request that holds an order id and a reason on top of the trade API
 * fields from MutableTradeApiMessage. copyFrom, reuse and appendTo each extend the base version
 * and call super first.
 */
package lansaren.ember.message.trade.oms;

import lansaren.ember.message.trade.MutableTradeApiMessage;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderDiscardRequest extends MutableTradeApiMessage implements OrderDiscardRequest {

    private CharSequence orderId;
    private CharSequence reason;

    public CharSequence getOrderId() { return orderId; }
    public void setOrderId(CharSequence orderId) { this.orderId = orderId; }

    public CharSequence getReason() { return reason; }
    public void setReason(CharSequence reason) { this.reason = reason; }

    public void copyFrom(OrderDiscardRequest message) {
        super.copyFrom(message);
        // Both text fields go through copyOf instead of storing the source's own references.
        orderId = copyOf(message.getOrderId());
        reason = copyOf(message.getReason());
    }

    @Override
    public void reuse() {
        // super.reuse resets the base fields; only the two text fields added here are cleared
        // below.
        super.reuse();
        orderId = null;
        reason = null;
    }

    /**
     * super.appendTo runs first, so the inherited fields appear before orderId and reason.
     */
    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "orderId", orderId);
        append(builder, "reason", reason);
    }
}
