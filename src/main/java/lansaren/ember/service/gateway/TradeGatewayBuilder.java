/*
 * Assembles an order entry trade gateway from settings gathered through chained setters, each of
 * which stores one value and returns the builder. build checks that gateway clients and an order
 * request handler were supplied. It then nests the counter factory under an OrderEntry parent
 * named after the gateway and packs the settings into a TradeGatewayContext. The given factory
 * creates the gateway from that context, and build returns a TradeGatewayProxy that pairs it with
 * a single-producer single-consumer ring buffer, the session thread factory and the idle strategy.
 * A nested printing handler and a main method show the builder in use.
 */
package lansaren.ember.service.gateway;

import lansaren.anvil.message.MutableNodeStatusEvent;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.service.NoOpShutdownResponseHandler;
import lansaren.anvil.service.ShutdownResponseHandler;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.clock.SystemEpochClock;
import lansaren.anvil.util.concurrent.buffer.SPSCRingBuffer;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.anvil.util.concurrent.strategy.SleepingIdleStrategy;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.anvil.util.counter.NoOpCounterFactory;
import lansaren.anvil.util.counter.ParentCounterFactory;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.service.OrderRequestHandler;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;
import lansaren.ember.service.gateway.trade.TradeGateway;
import lansaren.ember.service.gateway.trade.TradeGatewayContext;
import lansaren.ember.service.gateway.trade.TradeGatewayFactory;
import lansaren.ember.service.gateway.trade.TradeGatewayProxy;
import lansaren.ember.service.gateway.trade.lansaren.LansarenTradeGatewayFactory;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadFactory;

import javax.annotation.Nonnull;

/**
 * Helper class to simplify initialization and creation of Order Entry Gateways
 *
 */

public class TradeGatewayBuilder {
    private String name;
    private CounterFactory counterFactory = NoOpCounterFactory.INSTANCE;
    /**
     * Both thread factories default to constructing a plain Thread around the task; in build the
     * session factory goes to the proxy while the transport factory goes into the gateway context.
     */
    private ThreadFactory sessionThreadFactory = Thread::new;
    private ThreadFactory transportThreadFactory = Thread::new;
    private EpochClock clock = SystemEpochClock.INSTANCE;

    /**
     * Default idle strategy is built from 20 ms converted to 20,000,000 nanoseconds; build hands
     * it to the proxy, not to the context.
     */
    private IdleStrategy idleStrategy = new SleepingIdleStrategy(Duration.ofMillis(20).toNanos());

    /**
     * Has no default; build rejects the builder while this is still null.
     */
    private OrderRequestHandler orderRequestHandler;
    private ShutdownResponseHandler shutdownResponseHandler = NoOpShutdownResponseHandler.INSTANCE;

    /**
     * Capacity of the SPSCRingBuffer created in build, 1024 * 1024 = 1,048,576 by default; the
     * setter stores any int without checking it.
     */
    private int queueCapacity = 1024 * 1024; // 1M
    /**
     * No default; build requires a non-empty list, and the setter keeps the caller's list object
     * itself rather than a copy.
     */
    private List<GatewayClientInfo> gatewayClients;

    /**
     * The name labels the counter group created in build and is also passed into the gateway
     * context.
     */
    public TradeGatewayBuilder(@Nonnull String name) {
        this.name = name;
    }

    @Nonnull
    public TradeGatewayBuilder setCounterFactory(@Nonnull CounterFactory counterFactory) {
        this.counterFactory = counterFactory;
        return this;
    }

    @Nonnull
    public TradeGatewayBuilder setTransportThreadFactory(@Nonnull ThreadFactory threadFactory) {
        this.transportThreadFactory = threadFactory;
        return this;
    }

    @Nonnull
    public TradeGatewayBuilder setSessionThreadFactory(@Nonnull ThreadFactory threadFactory) {
        this.sessionThreadFactory = threadFactory;
        return this;
    }

    @Nonnull
    public TradeGatewayBuilder setIdleStrategy(@Nonnull IdleStrategy idleStrategy) {
        this.idleStrategy = idleStrategy;
        return this;
    }

    /**
     * See {@link TradeGatewayContext#getClock()}
     */
    @Nonnull
    public TradeGatewayBuilder setClock(@Nonnull EpochClock clock) {
        this.clock = clock;
        return this;
    }

    /**
     * See {@link TradeGatewayContext#getGatewayClients()}
     */
    @Nonnull
    public TradeGatewayBuilder setGatewayClients(@Nonnull List<GatewayClientInfo> gatewayClients) {
        this.gatewayClients = gatewayClients;
        return this;
    }

    @Nonnull
    public TradeGatewayBuilder setQueueCapacity(int queueCapacity) {
        this.queueCapacity = queueCapacity;
        return this;
    }

    @Nonnull
    public TradeGatewayBuilder setOrderRequestHandler(OrderRequestHandler orderRequestHandler) {
        this.orderRequestHandler = orderRequestHandler;
        return this;
    }

    public TradeGatewayBuilder setShutdownResponseHandler(ShutdownResponseHandler shutdownResponseHandler) {
        this.shutdownResponseHandler = shutdownResponseHandler;
        return this;
    }

    @Nonnull
    public TradeGateway build(TradeGatewayFactory gatewayFactory) {

        // All validation happens here, so missing clients or a missing handler fail at build time,
        // before the factory is called and before counters or the queue are created.
        if ((gatewayClients == null || gatewayClients.isEmpty())) {
            throw new IllegalArgumentException("Missing Gateway Clients");
        }

        if (orderRequestHandler == null) {
            throw new IllegalArgumentException("Missing Order Request Handler");
        }

        // One child counter factory, grouped under OrderEntry and the gateway name, is shared by
        // the context and the proxy, so both register their counters under the same parent.
        CounterFactory gatewayCounterFactory = new ParentCounterFactory("OrderEntry", name, counterFactory);

        // Three context arguments are passed as null; name, clock, counters, transport thread
        // factory, clients, order request handler and shutdown response handler come from the
        // builder.
        TradeGatewayContext context = new TradeGatewayContext(name, clock, gatewayCounterFactory, transportThreadFactory,
                gatewayClients, orderRequestHandler, null, shutdownResponseHandler, null, null);
        TradeGateway gateway = gatewayFactory.create(context);
        // Each build call creates a new queue and a new proxy around whatever gateway the factory
        // returns.
        SPSCRingBuffer queue = new SPSCRingBuffer(queueCapacity);
        return new TradeGatewayProxy(gateway, queue, sessionThreadFactory, idleStrategy, gatewayCounterFactory);
    }


    /**
     * Demo handler that writes each of the four request kinds to standard output using the
     * request's toString form.
     */
    public static class PrintingRequestHandler implements OrderRequestHandler {
        @Override
        public void onNewOrderRequest(OrderNewRequest request) {
            System.out.println(request);
        }

        @Override
        public void onCancelOrderRequest(OrderCancelRequest request) {
            System.out.println(request);
        }

        @Override
        public void onReplaceOrderRequest(OrderReplaceRequest request) {
            System.out.println(request);
        }

        @Override
        public void onOrderStatusRequest(OrderStatusRequest request) {
            System.out.println(request);
        }
    }

    /**
     * Builds a gateway for a single client with the printing handler, opens it, and only then
     * delivers a node status event.
     */
    public static void main(String[] args) {
        LansarenTradeGatewayFactory gatewayFactory = new LansarenTradeGatewayFactory();
        gatewayFactory.setHost("localhost");

        TradeGateway gateway = new TradeGatewayBuilder("OEGW1")
                .setOrderRequestHandler(new PrintingRequestHandler())
                .setGatewayClients(Collections.singletonList(
                        new GatewayClientInfo(1, "TCLIENT1", 9001)))
                .build(gatewayFactory);

        gateway.open();

        MutableNodeStatusEvent nodeStatusEvent = new MutableNodeStatusEvent();
        // Setting LEADER on a mutable event and passing it to onNodeStatusEvent is how the demo
        // tells the opened gateway its node role.
        nodeStatusEvent.setNodeStatus(NodeStatus.LEADER);
        gateway.onNodeStatusEvent(nodeStatusEvent);
    }
}
