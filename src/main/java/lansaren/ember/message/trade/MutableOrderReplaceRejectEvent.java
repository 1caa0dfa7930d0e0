/*
 * Mutable event for a rejected replace, adding the original order id, a reason text and two
 * integer reject codes to the MutableOrderEvent fields. The codes use Integer.MIN_VALUE as their
 * empty value, which both the field initializers and reuse set. copyFrom, reuse and appendTo
 * handle the inherited fields first and then these four in declaration order.
 */
package lansaren.ember.message.trade;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderReplaceRejectEvent extends MutableOrderEvent implements OrderReplaceRejectEvent {

    private CharSequence originalOrderId;
    private CharSequence reason;
    /**
     * Integer.MIN_VALUE means no vendor code; hasVendorRejectCode is false only for that exact
     * value, so a real code of 0 counts as present.
     */
    private int vendorRejectCode = Integer.MIN_VALUE;
    private int lansarenRejectCode = Integer.MIN_VALUE;

    public MutableOrderReplaceRejectEvent() {
    }

    public MutableOrderReplaceRejectEvent(OrderReplaceRejectEvent message) {
        copyFrom(message);
    }

    public CharSequence getOriginalOrderId() { return originalOrderId; }
    public void setOriginalOrderId(CharSequence originalOrderId) { this.originalOrderId = originalOrderId; }

    public CharSequence getReason() { return reason; }
    public void setReason(CharSequence reason) { this.reason = reason; }

    public int getVendorRejectCode() { return vendorRejectCode; }
    public boolean hasVendorRejectCode() { return vendorRejectCode != Integer.MIN_VALUE; }
    public void setVendorRejectCode(int vendorRejectCode) { this.vendorRejectCode = vendorRejectCode; }

    public int getLansarenRejectCode() { return lansarenRejectCode; }
    public void setLansarenRejectCode(int lansarenRejectCode) { this.lansarenRejectCode = lansarenRejectCode; }

    public void copyFrom(OrderReplaceRejectEvent message) {
        super.copyFrom(message);
        originalOrderId = copyOf(message.getOriginalOrderId());
        reason = copyOf(message.getReason());
        // The two reject codes are primitive ints and are assigned directly from the source's
        // getters; only the two text fields go through copyOf.
        vendorRejectCode = message.getVendorRejectCode();
        lansarenRejectCode = message.getLansarenRejectCode();
    }

    @Override
    public void reuse() {
        super.reuse();
        originalOrderId = null;
        reason = null;
        vendorRejectCode = Integer.MIN_VALUE;
        lansarenRejectCode = Integer.MIN_VALUE;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "originalOrderId", originalOrderId);
        append(builder, "reason", reason);
        append(builder, "vendorRejectCode", vendorRejectCode);
        append(builder, "lansarenRejectCode", lansarenRejectCode);
    }
}
