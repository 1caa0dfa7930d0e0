package lansaren.ember.message.trade;

/** A new, cancel or replace request: trader and order flags (see {@link OrderFlagsHelper}) can be set. */
public interface MutableOrderRequest {
    CharSequence getTraderId();
    void setTraderId(CharSequence traderId);
    /**
     * Flags are read and written as one int value, not one flag at a time.
     */
    int getFlags();
    void setFlags(int flags);
}
