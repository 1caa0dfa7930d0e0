package lansaren.ember.message.trade;

public interface OrderCancelEvent extends OrderEvent {
    CharSequence getReason();
    boolean hasReason();
    CharSequence getRequestId();
    boolean hasRequestId();
}
