package lansaren.ember.message.trade;

public interface OrderCancelRejectEvent extends OrderEvent {
    CharSequence getReason();
    boolean hasReason();
    CharSequence getRequestId();
    boolean hasRequestId();
    int getVendorRejectCode();
    boolean hasVendorRejectCode();
    int getLansarenRejectCode();
    boolean hasLansarenRejectCode();
}
