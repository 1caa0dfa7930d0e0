package lansaren.ember.message.trade;

public interface OrderPendingCancelEvent extends OrderEvent {
    CharSequence getReason();
    boolean hasReason();
    CharSequence getRequestId();
    boolean hasRequestId();
}
