package lansaren.ember.service.engine;

import lansaren.anvil.service.NodeEventHandler;
import lansaren.anvil.service.Service;
import lansaren.ember.service.BinaryMessageHandler;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.PositionEventHandler;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.ember.service.connector.TradeConnector;

import javax.annotation.Nonnull;

/**
 * Registration callbacks through which user components attach themselves to the engine.
 */
public interface ServiceRegister {


    /**
     * Registers the algorithm under its id as both an order request target and an order event
     * target.
     */
    void addAlgorithm(@Nonnull Algorithm algorithm);

    /**
     * Registers the connector under its id as an order request target.
     */
    void addTradeConnector(@Nonnull TradeConnector connector);

    void addInstrumentMetadataListener(@Nonnull InstrumentUpdateHandler handler);

    /**
     * Most of the user implemented components should have a dependency on the startup phases when the user can load some data from some custom services after the metadata loading
     * @param handler node event listener to register
     */
    void addNodeEventListener(@Nonnull NodeEventHandler handler);

    void addBinaryMessageHandler(@Nonnull BinaryMessageHandler handler);

    void addPositionEventHandler(@Nonnull PositionEventHandler handler);

    void addCustomService(@Nonnull Service service);
}
