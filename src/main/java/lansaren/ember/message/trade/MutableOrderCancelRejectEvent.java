/*
 * Order event for a rejected cancel, adding a reason, a request id and two integer reject codes to
 * the inherited order fields. Both codes use Integer.MIN_VALUE as their unset value. copyFrom,
 * reuse and appendTo each hand the inherited fields to MutableOrderEvent before handling these
 * four.
 */
package lansaren.ember.message.trade;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderCancelRejectEvent extends MutableOrderEvent implements OrderCancelRejectEvent {

    private CharSequence reason;
    private CharSequence requestId;
    private int vendorRejectCode = Integer.MIN_VALUE;
    private int lansarenRejectCode = Integer.MIN_VALUE;

    public MutableOrderCancelRejectEvent() {
    }

    public MutableOrderCancelRejectEvent(OrderCancelRejectEvent message) {
        copyFrom(message);
    }

    public CharSequence getReason() { return reason; }
    public void setReason(CharSequence reason) { this.reason = reason; }

    public CharSequence getRequestId() { return requestId; }
    public void setRequestId(CharSequence requestId) { this.requestId = requestId; }

    public int getVendorRejectCode() { return vendorRejectCode; }
    /**
     * Only the vendor code has a presence check. It reports absent while the code equals
     * Integer.MIN_VALUE, for example on a new instance or after reuse.
     */
    public boolean hasVendorRejectCode() { return vendorRejectCode != Integer.MIN_VALUE; }
    public void setVendorRejectCode(int vendorRejectCode) { this.vendorRejectCode = vendorRejectCode; }

    /**
     * There is no has method for this code, so callers compare it with Integer.MIN_VALUE to learn
     * whether it was set.
     */
    public int getLansarenRejectCode() { return lansarenRejectCode; }
    public void setLansarenRejectCode(int lansarenRejectCode) { this.lansarenRejectCode = lansarenRejectCode; }

    public void copyFrom(OrderCancelRejectEvent message) {
        super.copyFrom(message);
        reason = copyOf(message.getReason());
        requestId = copyOf(message.getRequestId());
        // Both codes are assigned as plain ints, so an unset code in the source stays
        // Integer.MIN_VALUE here.
        vendorRejectCode = message.getVendorRejectCode();
        lansarenRejectCode = message.getLansarenRejectCode();
    }

    @Override
    public void reuse() {
        super.reuse();
        reason = null;
        requestId = null;
        // Both codes are reset to the same sentinel the field initializers use, so
        // hasVendorRejectCode returns false again.
        vendorRejectCode = Integer.MIN_VALUE;
        lansarenRejectCode = Integer.MIN_VALUE;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "reason", reason);
        append(builder, "requestId", requestId);
        append(builder, "vendorRejectCode", vendorRejectCode);
        append(builder, "lansarenRejectCode", lansarenRejectCode);
    }
}
