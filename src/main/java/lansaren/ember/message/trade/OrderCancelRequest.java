package lansaren.ember.message.trade;

public interface OrderCancelRequest extends TradeApiMessage {
    CharSequence getOrderId();
    boolean hasOrderId();
    CharSequence getTraderId();
    boolean hasTraderId();
    int getFlags();
    CharSequence getRequestId();
    boolean hasRequestId();
    CharSequence getExternalOrderId();
    boolean hasExternalOrderId();
    CharSequence getReason();
    boolean hasReason();
}
