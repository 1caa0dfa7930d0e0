package lansaren.ember.util;

import lansaren.anvil.util.Factory;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;

import java.util.ArrayDeque;

/**
 * Pools of orders and of order entries (copies of replace requests kept while they are pending),
 * with the largest number of each that was in use at once.
 */
public final class MultiObjectPool<O> {

    private final Factory<O> orderFactory;
    private final ArrayDeque<O> orders;
    private final ArrayDeque<MutableOrderReplaceRequest> entries;
    private int usedOrders, maxUsedOrders, usedEntries, maxUsedEntries;

    public MultiObjectPool(Factory<O> orderFactory, int initialOrders) {
        this.orderFactory = orderFactory;
        this.orders = new ArrayDeque<>(initialOrders);
        this.entries = new ArrayDeque<>();
        // These pre-created orders are not counted as used until they are borrowed.
        for (int i = 0; i < initialOrders; i++)
            orders.add(orderFactory.create());
    }

    public O borrowOrder() {
        // The count rises before polling, so the peak includes orders the factory had to create
        // because the pool was empty.
        maxUsedOrders = Math.max(maxUsedOrders, ++usedOrders);
        O order = orders.poll();
        return order != null ? order : orderFactory.create();
    }

    /** The caller resets the order. */
    public void releaseOrder(O order) {
        usedOrders--;
        // push and poll both work at the head, so the most recently released order is handed out
        // first.
        orders.push(order);
    }

    public MutableOrderReplaceRequest borrowEntry() {
        maxUsedEntries = Math.max(maxUsedEntries, ++usedEntries);
        MutableOrderReplaceRequest entry = entries.poll();
        return entry != null ? entry : new MutableOrderReplaceRequest();
    }

    public void releaseEntry(MutableOrderReplaceRequest entry) {
        usedEntries--;
        // Entries are reset on release, unlike orders, which the caller resets.
        entry.reuse();
        entries.push(entry);
    }

    public int getMaxUsedOrdersCount() {
        return maxUsedOrders;
    }

    /**
     * This returns the peak number of entries in use.
     */
    public int getMaxUsedEventsCount() {
        return maxUsedEntries;
    }
}
