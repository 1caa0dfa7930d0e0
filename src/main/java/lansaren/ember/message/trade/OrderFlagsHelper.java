package lansaren.ember.message.trade;

/** Bits of the flags of new, cancel and replace requests. */
public final class OrderFlagsHelper {

    public static final int MANUAL = 1;
    public static final int ALL_OR_NONE = 2;

    private OrderFlagsHelper() {
    }

    public static void setManual(MutableOrderRequest request) {
        // OR keeps the other bits, so calling this again changes nothing.
        request.setFlags(request.getFlags() | MANUAL);
    }

    /**
     * Only new requests accept this bit.
     */
    public static void setAllOrNone(MutableOrderNewRequest request) {
        request.setFlags(request.getFlags() | ALL_OR_NONE);
    }
}
