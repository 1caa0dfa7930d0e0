/*
 * An order event with an original order id, a text reason and two integer reject codes.
 */
package lansaren.ember.message.trade;

public interface OrderReplaceRejectEvent extends OrderEvent {
    CharSequence getOriginalOrderId();
    CharSequence getReason();
    int getVendorRejectCode();
    boolean hasVendorRejectCode();
    int getLansarenRejectCode();
}
