/*
 * Read view of a rejected cancel, carrying a reason, a request id and two integer reject codes.
 */
package lansaren.ember.message.trade;

public interface OrderCancelRejectEvent extends OrderEvent {
    CharSequence getReason();
    CharSequence getRequestId();
    int getVendorRejectCode();
    boolean hasVendorRejectCode();
    int getLansarenRejectCode();
}
