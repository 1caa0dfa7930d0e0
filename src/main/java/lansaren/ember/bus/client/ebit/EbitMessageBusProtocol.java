package lansaren.ember.bus.client.ebit;

/**
 * Identity of the ebit message bus, shared by the bus and its clients. A client logs on with the publication flag to
 * send requests to the engine, with the subscription flag to receive its events, or with both.
 */
public final class EbitMessageBusProtocol {

    public static final int APPLICATION_ID = 0x4D534742; // "MSGB"
    public static final int APPLICATION_VERSION = 1;

    /**
     * The flags are separate bits, so a value of 3 means both roles. isPublication and
     * isSubscription each test one bit and ignore the other.
     */
    public static final int PUBLICATION_FLAG = 1;
    public static final int SUBSCRIPTION_FLAG = 2;

    private EbitMessageBusProtocol() {
    }

    public static boolean isPublication(int applicationFlags) {
        return (applicationFlags & PUBLICATION_FLAG) != 0;
    }

    public static boolean isSubscription(int applicationFlags) {
        return (applicationFlags & SUBSCRIPTION_FLAG) != 0;
    }
}
