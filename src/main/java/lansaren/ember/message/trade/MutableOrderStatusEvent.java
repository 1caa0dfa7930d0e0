/*
 * Mutable order status event adding an original order id and two flags, lastReport and
 * orderUnknown, to the MutableOrderEvent fields. copyFrom sets the id through copyOf and the flags
 * directly, reuse sets the flags back to false, and appendTo prints all three after the inherited
 * fields.
 */
package lansaren.ember.message.trade;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderStatusEvent extends MutableOrderEvent implements OrderStatusEvent {

    private CharSequence originalOrderId;
    /**
     * Both flags default to false, the same value reuse restores; they have no separate empty
     * marker, so false also stands for not set.
     */
    private boolean lastReport;
    private boolean orderUnknown;

    public MutableOrderStatusEvent() {
    }

    public MutableOrderStatusEvent(OrderStatusEvent message) {
        copyFrom(message);
    }

    public CharSequence getOriginalOrderId() { return originalOrderId; }
    public void setOriginalOrderId(CharSequence originalOrderId) { this.originalOrderId = originalOrderId; }

    public boolean isLastReport() { return lastReport; }
    public void setLastReport(boolean lastReport) { this.lastReport = lastReport; }

    public boolean isOrderUnknown() { return orderUnknown; }
    public void setOrderUnknown(boolean orderUnknown) { this.orderUnknown = orderUnknown; }

    public void copyFrom(OrderStatusEvent message) {
        super.copyFrom(message);
        originalOrderId = copyOf(message.getOriginalOrderId());
        lastReport = message.isLastReport();
        orderUnknown = message.isOrderUnknown();
    }

    @Override
    public void reuse() {
        super.reuse();
        originalOrderId = null;
        lastReport = false;
        orderUnknown = false;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "originalOrderId", originalOrderId);
        append(builder, "lastReport", lastReport);
        append(builder, "orderUnknown", orderUnknown);
    }
}
