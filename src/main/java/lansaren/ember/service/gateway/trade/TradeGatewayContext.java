/*
 * Carries what a trade gateway needs at construction. The common gateway settings are handed to
 * CommonGatewayContext, and this type adds handlers for order requests, position requests and
 * shutdown responses. The full constructor stores the order and position handlers as given, null
 * included, but swaps a null shutdown handler for NoOpShutdownResponseHandler.INSTANCE.
 */
package lansaren.ember.service.gateway.trade;

import lansaren.anvil.service.NoOpShutdownResponseHandler;
import lansaren.anvil.service.ShutdownResponseHandler;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.efix.agent.AgentGatewayControl;
import lansaren.ember.service.OrderRequestHandler;
import lansaren.ember.service.PositionRequestHandler;
import lansaren.ember.service.gateway.authentication.GatewayAuthentication;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;
import lansaren.ember.service.gateway.common.CommonGatewayContext;

import java.util.List;
import java.util.concurrent.ThreadFactory;

public class TradeGatewayContext extends CommonGatewayContext {

    /**
     * Protected and non-final, so subclasses and classes in this package can fill them in, which
     * is how they get values after the no-argument constructor.
     */
    protected OrderRequestHandler orderRequestHandler;
    protected PositionRequestHandler positionRequestHandler;
    protected ShutdownResponseHandler shutdownResponseHandler;

    /**
     * Leaves all three handlers null, including the shutdown handler that the other constructor
     * never leaves null.
     */
    public TradeGatewayContext() {
    }

    public TradeGatewayContext(String name, EpochClock epochClock, CounterFactory counterFactory,
                               ThreadFactory transportThreadFactory,
                               List<GatewayClientInfo> gatewayClientSet,
                               OrderRequestHandler orderRequestHandler,
                               PositionRequestHandler positionRequestHandler,
                               ShutdownResponseHandler shutdownResponseHandler, AgentGatewayControl agent,
                               GatewayAuthentication authentication) {

        super(name, epochClock, counterFactory, transportThreadFactory, gatewayClientSet, agent, authentication);

        this.orderRequestHandler = orderRequestHandler;
        this.positionRequestHandler = positionRequestHandler;
        // A caller passing null still gets a usable handler back from getShutdownResponseHandler.
        this.shutdownResponseHandler = shutdownResponseHandler == null ? NoOpShutdownResponseHandler.INSTANCE :
                                               shutdownResponseHandler;

    }

    public OrderRequestHandler getOrderRequestHandler() {
        return orderRequestHandler;
    }

    public PositionRequestHandler getPositionRequestHandler() {
        return positionRequestHandler;
    }

    public ShutdownResponseHandler getShutdownResponseHandler() {
        return shutdownResponseHandler;
    }
}
