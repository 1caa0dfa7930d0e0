package lansaren.ember.message.trade;

public interface OrderReplaceRejectEvent extends OrderEvent {
    CharSequence getOriginalOrderId();
    boolean hasOriginalOrderId();
    CharSequence getReason();
    boolean hasReason();
    int getVendorRejectCode();
    boolean hasVendorRejectCode();
    int getLansarenRejectCode();
    boolean hasLansarenRejectCode();
}
