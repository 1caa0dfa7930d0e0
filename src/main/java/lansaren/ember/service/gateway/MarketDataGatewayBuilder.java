/*
 * Assembles a market data gateway from fluent settings and a supplied factory, and main shows that
 * assembly end to end. Most fields have defaults; the poller factory and the client list must be
 * set before build, while the timebase may stay null. build checks the required pieces, derives a
 * child counter factory and packs everything into a MarketDataGatewayContext. It then asks the
 * given factory for the gateway and wraps it in a MarketDataGatewayProxy that drains a new
 * single-producer single-consumer ring buffer. Each build call creates a new context, queue and
 * proxy from the builder's current fields.
 */
package lansaren.ember.service.gateway;

import lansaren.anvil.message.MutableNodeStatusEvent;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.util.clock.CachedEpochClock;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.clock.SystemEpochClock;
import lansaren.anvil.util.concurrent.buffer.SPSCRingBuffer;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.anvil.util.concurrent.strategy.SleepingIdleStrategy;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.anvil.util.counter.NoOpCounterFactory;
import lansaren.anvil.util.counter.ParentCounterFactory;
import lansaren.anvil.util.delay.LinearDelay;
import lansaren.ember.service.EmptyInstrumentSnapshot;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;
import lansaren.ember.service.gateway.marketdata.MarketDataGateway;
import lansaren.ember.service.gateway.marketdata.MarketDataGatewayContext;
import lansaren.ember.service.gateway.marketdata.MarketDataGatewayProxy;
import lansaren.ember.service.gateway.marketdata.MessagePollerFactory;
import lansaren.ember.service.gateway.marketdata.TimeBaseMessagePollerFactory;
import lansaren.ember.service.gateway.marketdata.lansaren.LansarenMarketDataGatewayFactory;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.TickDBFactory;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadFactory;

import javax.annotation.Nonnull;

public class MarketDataGatewayBuilder {
    private String                          name;
    /**
     * By default there are no-op counters, plain new threads for both the session and the
     * transport, and the system clock.
     */
    private CounterFactory                  counterFactory = NoOpCounterFactory.INSTANCE;
    private ThreadFactory                   sessionThreadFactory = Thread::new;
    private ThreadFactory                   transportThreadFactory = Thread::new;
    private EpochClock                      clock = SystemEpochClock.INSTANCE;
    /**
     * 20 ms converts to 20,000,000 ns for the sleeping idle strategy that the proxy uses.
     */
    private IdleStrategy                    idleStrategy = new SleepingIdleStrategy(Duration.ofMillis(20).toNanos());
    /**
     * The default is 1024 * 1024 = 1,048,576. It sizes the ring buffer that build creates.
     */
    private int                             queueCapacity = 1024 * 1024;
    /**
     * Every proxy built by this builder receives this same instance.
     */
    protected ErrorThrottlerManager         errorThrottlerManager = new ErrorThrottlerManager();
    private List<GatewayClientInfo>         gatewayClients;
    private MessagePollerFactory            messagePollerFactory;
    private DXTickDB                        timebase;

    public MarketDataGatewayBuilder(@Nonnull String name) {
        this.name = name;
    }

    @Nonnull
    public MarketDataGatewayBuilder setCounterFactory(@Nonnull CounterFactory counterFactory) {
        this.counterFactory = counterFactory;
        return this;
    }

    @Nonnull
    public MarketDataGatewayBuilder setTransportThreadFactory(@Nonnull ThreadFactory threadFactory) {
        this.transportThreadFactory = threadFactory;
        return this;
    }

    @Nonnull
    public MarketDataGatewayBuilder setSessionThreadFactory(@Nonnull ThreadFactory threadFactory) {
        this.sessionThreadFactory = threadFactory;
        return this;
    }

    @Nonnull
    public MarketDataGatewayBuilder setIdleStrategy(@Nonnull IdleStrategy idleStrategy) {
        this.idleStrategy = idleStrategy;
        return this;
    }

    @Nonnull
    public MarketDataGatewayBuilder setClock(@Nonnull EpochClock clock) {
        this.clock = clock;
        return this;
    }

    @Nonnull
    public MarketDataGatewayBuilder setMessagePollerFactory(@Nonnull MessagePollerFactory messagePollerFactory) {
        this.messagePollerFactory = messagePollerFactory;
        return this;
    }

    @Nonnull
    public MarketDataGatewayBuilder setTimebase(DXTickDB timebase) {
        this.timebase = timebase;
        return this;
    }

    @Nonnull
    public MarketDataGatewayBuilder setGatewayClients(@Nonnull List<GatewayClientInfo> gatewayClients) {
        this.gatewayClients = gatewayClients;
        return this;
    }

    @Nonnull
    public MarketDataGatewayBuilder setQueueCapacity(int queueCapacity) {
        this.queueCapacity = queueCapacity;
        return this;
    }

    /**
     * Fails fast with IllegalArgumentException when the poller factory is missing or the client
     * list is null or empty. Only then does it create anything.
     */
    @Nonnull
    public MarketDataGateway build(LansarenMarketDataGatewayFactory gatewayFactory, CachedEpochClock cachedEpochClock) {
        if (messagePollerFactory == null)
            throw new IllegalArgumentException("Missing MessagePollerFactory");

        if (gatewayClients == null || gatewayClients.isEmpty())
            throw new IllegalArgumentException("Missing Gateway Clients");

        // Counters are grouped under "MarketData" and this builder's name. The same child factory
        // is handed to both the context and the proxy.
        CounterFactory gatewayCounterFactory = new ParentCounterFactory("MarketData", name, counterFactory);

        // The transport thread factory goes into the context for the gateway itself. The session
        // thread factory is held back for the proxy.
        MarketDataGatewayContext context = new MarketDataGatewayContext(name, clock, cachedEpochClock, gatewayCounterFactory, transportThreadFactory,
                EmptyInstrumentSnapshot.INSTANCE, gatewayClients,
                messagePollerFactory, timebase, null, null);

        MarketDataGateway gateway = gatewayFactory.create(context);
        // A new queue is made on every build, so gateways built by the same builder never share
        // one.
        SPSCRingBuffer queue = new SPSCRingBuffer(queueCapacity);

        return new MarketDataGatewayProxy(gateway, queue, sessionThreadFactory, idleStrategy, gatewayCounterFactory, errorThrottlerManager);
    }

    /**
     * A runnable example. It opens a local timebase and configures the factory with a topic and
     * two symbols. It then builds a gateway for a single client, opens it, and reports this node
     * as leader.
     */
    public static void main(String[] args) {
        DXTickDB timebase = TickDBFactory.openFromUrl("dxtick://localhost:8011", true);

        LansarenMarketDataGatewayFactory gatewayFactory = new LansarenMarketDataGatewayFactory();
        gatewayFactory.setHost("localhost");
        gatewayFactory.setTopic("sine");
        gatewayFactory.setSymbols("EUR/USD, USD/CHF");

        String name = "MDGW1";

        CachedEpochClock cachedEpochClock = new CachedEpochClock();

        MarketDataGateway gateway = new MarketDataGatewayBuilder(name)
            .setTimebase(timebase)
            .setMessagePollerFactory(new TimeBaseMessagePollerFactory(cachedEpochClock, new LinearDelay(0, 10000, 1000), timebase, name))
            .setGatewayClients(Collections.singletonList(new GatewayClientInfo(1, "DCLIENT1", 7001)))
            .build(gatewayFactory, cachedEpochClock);

        gateway.open();
        MutableNodeStatusEvent nodeStatusEvent = new MutableNodeStatusEvent();
        nodeStatusEvent.setNodeStatus(NodeStatus.LEADER);
        // The LEADER status event is delivered only after open has returned.
        gateway.onNodeStatusEvent(nodeStatusEvent);
    }
}
