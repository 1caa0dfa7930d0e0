package lansaren.ember.service.algorithm;

import lansaren.anvil.util.Disposable;
import lansaren.ember.service.MarketMessageHandler;

/**
 * Source of market data that an algorithm worker polls on its own thread.
 */
public interface MarketSupplier extends Disposable {

    /** Hands at most messageLimit messages to the handler and returns how many it handed. */
    int poll(MarketMessageHandler handler, int messageLimit);

    boolean isConnected();

    /**
     * Registers a listener for connects and disconnects; isConnected gives the state at any
     * moment.
     */
    void addConnectionListener(ConnectionListener listener);

    /**
     * Told when the supplier connects to or loses its source.
     */
    interface ConnectionListener {

        void onConnected();

        void onDisconnected();
    }
}
