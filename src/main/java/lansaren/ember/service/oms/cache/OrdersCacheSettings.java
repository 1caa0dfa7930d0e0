package lansaren.ember.service.oms.cache;

/**
 * Sizes of the engine's order cache. Final orders stay findable (for late events and status
 * requests) until more than maxInactiveOrders of them are kept; then the oldest is dropped.
 */
public class OrdersCacheSettings {

    /**
     * Starting size for active orders.
     */
    private int initialActiveOrders = 1024;
    private int maxInactiveOrders = 16384;

    public int getInitialActiveOrders() {
        return initialActiveOrders;
    }

    public void setInitialActiveOrders(int initialActiveOrders) {
        this.initialActiveOrders = initialActiveOrders;
    }

    public int getMaxInactiveOrders() {
        return maxInactiveOrders;
    }

    /** At least 1, so the order whose event is being handled is never the one dropped. */
    public void setMaxInactiveOrders(int maxInactiveOrders) {
        // Zero or negative values become 1 instead of being rejected.
        this.maxInactiveOrders = Math.max(1, maxInactiveOrders);
    }
}
