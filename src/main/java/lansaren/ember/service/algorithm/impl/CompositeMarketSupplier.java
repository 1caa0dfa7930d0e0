/*
 * Combines several MarketSuppliers into one. Poll shares a message budget across them, starting
 * from a different supplier on each call. The composite registers itself as a connection listener
 * on every member and forwards connect and disconnect notices to its own listeners. It counts as
 * connected while any member is connected.
 */
package lansaren.ember.service.algorithm.impl;

import lansaren.anvil.util.CloseHelper;
import lansaren.anvil.util.OpenHelper;
import lansaren.ember.service.MarketMessageHandler;
import lansaren.ember.service.algorithm.MarketSupplier;

import java.util.ArrayList;
import java.util.List;

public final class CompositeMarketSupplier implements MarketSupplier, MarketSupplier.ConnectionListener {
    private final List<ConnectionListener> listeners = new ArrayList<>(4);
    private final MarketSupplier[] suppliers;
    /**
     * Incremented on every poll and reset once it reaches the array length.
     */
    private int roundRobinIndex;

    public CompositeMarketSupplier(MarketSupplier[] suppliers) {
        for (MarketSupplier supplier : suppliers)
            supplier.addConnectionListener(this);
        this.suppliers = suppliers;
    }

    public void open() {
        OpenHelper.open(suppliers);
    }

    @Override
    public void close() {
        CloseHelper.close(suppliers);
    }

    @Override
    public int poll(final MarketMessageHandler handler, final int messageLimit) {
        int messagesRead = 0;
        final MarketSupplier[] suppliers = this.suppliers;
        final int length = suppliers.length;
        // start from a rotating supplier so no supplier is always polled first
        int index = roundRobinIndex++;

        // With three suppliers, successive polls start at 0, 1 and 2. The fourth gets index 3,
        // which resets the index to 0 and the counter to 1, so it starts at 0 again. An empty
        // array resets on every call and returns 0.
        if (index >= length) {
            index = 0;
            roundRobinIndex = 1;
        }

        // The budget passed down shrinks by what earlier suppliers returned. With a limit of 512,
        // if the first supplier returns 500, the next is asked for 12, and polling stops once 512
        // is reached.
        for (int i = index; i < length && messagesRead < messageLimit; i++) {
            messagesRead += suppliers[i].poll(handler, messageLimit - messagesRead);
        }

        // Wraps around to the suppliers before the start index, so each supplier is asked at most
        // once per call.
        for (int i = 0; i < index && messagesRead < messageLimit; i++) {
            messagesRead += suppliers[i].poll(handler, messageLimit - messagesRead);
        }

        return messagesRead;
    }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isConnected() {
        for (MarketSupplier supplier : suppliers) {
            if (supplier.isConnected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConnected() {
        // Each member's connect is forwarded while the composite is connected, so listeners may
        // hear onConnected more than once.
        if (isConnected()) {
            listeners.forEach(ConnectionListener::onConnected);
        }
    }

    @Override
    public void onDisconnected() {
        // Forwarded only when no member remains connected, so one member dropping while another
        // stays up is not reported.
        if (!isConnected()) {
            listeners.forEach(ConnectionListener::onDisconnected);
        }
    }
}
