package lansaren.ember.message.trade;

public interface OrderStatusEvent extends OrderEvent {
    CharSequence getOriginalOrderId();
    boolean hasOriginalOrderId();
    boolean isLastReport();
    boolean isOrderUnknown();
}
