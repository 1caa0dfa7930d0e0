package lansaren.ember.message.trade;

public interface OrderMassCancelRequest extends TradeApiMessage {
    CharSequence getRequestId();
    boolean hasRequestId();
    CharSequence getReason();
    boolean hasReason();
    MassCancelType getCancelType();
    boolean hasCancelType();
}
