/*
 * Turns one Java properties file into a running engine and the services around it. build() runs
 * buildServices, which first calls openTimebase, then creates the EmberEngine, the Cluster that
 * hosts it and the proxy clients use, and then registers the configured services on the engine in
 * a fixed order. The builder's fields carry state from step to step: openTimebase fills timebase,
 * instrumentSnapshot, pricingService and instrumentInfoFactory for the steps after it, and
 * addFixGateways fills gatewayClients, which the algorithm contexts read later. Each resource the
 * build opens goes into opened, so a failing step can close them in reverse. main loads the
 * settings, builds, installs a shutdown hook and opens the proxy.
 */
package lansaren.ember.service.engine;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.service.NodeEventHandler;
import lansaren.anvil.service.Service;
import lansaren.anvil.util.Disposable;
import lansaren.anvil.util.clock.CachedEpochClock;
import lansaren.anvil.util.clock.SystemEpochClock;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.concurrent.WorkerRunner;
import lansaren.anvil.util.concurrent.buffer.SPSCRingBuffer;
import lansaren.anvil.util.concurrent.strategy.IdleStrategyFactory;
import lansaren.anvil.util.concurrent.strategy.SleepingIdleStrategy;
import lansaren.anvil.util.counter.CounterRegistry;
import lansaren.anvil.util.counter.NoOpCounter;
import lansaren.anvil.util.counter.NoOpCounterFactory;
import lansaren.anvil.util.delay.Delay;
import lansaren.anvil.util.delay.LinearDelay;
import lansaren.cluster.Cluster;
import lansaren.cluster.ClusterRole;
import lansaren.currency.api.IsoCurrencyMetadataProvider;
import lansaren.ember.algo.SampleAlgorithm;
import lansaren.ember.bus.client.aeron.AeronMessageBusSubscription;
import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.algorithm.MarketSupplier;
import lansaren.ember.service.algorithm.impl.AlgorithmContextImpl;
import lansaren.ember.service.algorithm.impl.AlgorithmProxy;
import lansaren.ember.service.algorithm.impl.AlgorithmWorker;
import lansaren.ember.service.algorithm.impl.CompositeMarketSupplier;
import lansaren.ember.service.algorithm.impl.TimebaseMarketSupplier;
import lansaren.ember.service.algorithm.impl.TimebaseTopicMarketSupplier;
import lansaren.ember.service.OrderEventTransformer;
import lansaren.ember.service.bus.MessageBusProxy;
import lansaren.ember.service.bus.MessageBusService;
import lansaren.ember.service.bus.MessageBusServiceContext;
import lansaren.ember.service.bus.aeron.AeronMessageBusService;
import lansaren.ember.service.bus.ebit.EbitMessageBusServiceFactory;
import lansaren.ember.service.connector.TradeConnectorProxy;
import lansaren.ember.service.dropcopy.DropCopyContext;
import lansaren.ember.service.dropcopy.DropCopyFilter;
import lansaren.ember.service.dropcopy.DropCopyFilterFactory;
import lansaren.ember.service.dropcopy.DropCopyProxy;
import lansaren.ember.service.dropcopy.lansaren.LansarenDropCopyFactory;
import lansaren.ember.service.engine.router.DestinationOrderRouter;
import lansaren.ember.service.gateway.authentication.GatewayAuthenticator;
import lansaren.ember.service.gateway.authentication.GatewayAuthenticatorContext;
import lansaren.ember.service.gateway.authentication.base.BaseGatewayAuthenticatorFactory;
import lansaren.ember.service.gateway.clientdb.api.EmptyGatewayClientDatabase;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientDatabase;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;
import lansaren.ember.service.gateway.clientdb.api.GatewayType;
import lansaren.ember.service.gateway.clientdb.jdbc.JdbcGatewayClientDatabaseFactory;
import lansaren.ember.service.gateway.clientdb.test.TestGatewayClientDatabaseFactory;
import lansaren.ember.service.gateway.echo.EchoGatewayProxy;
import lansaren.ember.service.gateway.echo.lansaren.LansarenEchoGatewayFactory;
import lansaren.ember.service.gateway.marketdata.MarketDataGatewayContext;
import lansaren.ember.service.gateway.marketdata.MarketDataGatewayProxy;
import lansaren.ember.service.gateway.marketdata.TimeBaseMessagePollerFactory;
import lansaren.ember.service.gateway.marketdata.lansaren.LansarenMarketDataGatewayFactory;
import lansaren.ember.service.gateway.trade.TradeGatewayContext;
import lansaren.ember.service.gateway.trade.TradeGatewayProxy;
import lansaren.ember.service.gateway.trade.TradeGatewayStandaloneWorker;
import lansaren.ember.service.gateway.trade.lansaren.LansarenTradeGatewayFactory;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.ember.service.oms.risk.EmptyRiskManagerFactory;
import lansaren.ember.service.oms.risk.RiskManagerFactory;
import lansaren.ember.service.oms.risk.RiskPositionManagerFactory;
import lansaren.ember.service.oms.risk.limits.LimitDefinitions;
import lansaren.ember.service.price.PlaybackPricingService;
import lansaren.ember.service.price.PricingServiceSettings;
import lansaren.ember.service.price.TimebasePricingService;
import lansaren.ember.service.price.TimebaseTopicPricingService;
import lansaren.ember.service.price.api.PricingService;
import lansaren.ember.service.proxy.ClusteredEmber;
import lansaren.ember.service.proxy.ClusteredServiceProxy;
import lansaren.ember.service.smd.InstrumentService;
import lansaren.ember.service.smd.MockInstrumentSnapshot;
import lansaren.ember.service.smd.TimebaseInstrumentConsumer;
import lansaren.ember.service.smd.TimebaseInstrumentSnapshot;
import lansaren.ember.service.timebase.TimebaseConnectionWatchdog;
import lansaren.ember.service.timebase.TimebaseKillSwitchTrigger;
import lansaren.ember.service.valid.ValidationSettings;
import lansaren.ember.sim.SimulatorTradeConnector;
import lansaren.ember.timebase.util.ParentIgnoringTypeLoader;
import lansaren.ember.util.CharSeqCounter;
import lansaren.ember.util.ErrorThrottler;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.spi.conn.DisconnectEventListener;
import lansaren.qsrv.hf.tickdb.pub.RemoteTickDB;
import lansaren.qsrv.hf.tickdb.pub.TickDBFactory;

import io.aeron.Aeron;
import io.aeron.driver.MediaDriver;
import io.aeron.driver.ThreadingMode;

import org.agrona.CloseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds the engine from one settings file (Java properties): the engine hosted by a single-node cluster that
 * journals every message and replays the journal on start, and the services the settings name, registered on the
 * engine before it opens. Opening the returned proxy starts the cluster: engine open, replay, leadership, duty cycle.
 */
public class EmberEngineBuilder {

    private static final Log LOG = LogFactory.getLog(EmberEngineBuilder.class);
    /**
     * One idle strategy instance is passed to every worker the builder creates. It sleeps one
     * millisecond per idle cycle: TimeUnit.MILLISECONDS.toNanos(1) gives 1,000,000 ns.
     */
    private static final SleepingIdleStrategy IDLE_STRATEGY = new SleepingIdleStrategy(TimeUnit.MILLISECONDS.toNanos(1));
    /**
     * One delay shared by everything that reconnects to the tick database: the pricing services,
     * the market data pollers, the algorithm suppliers and the instrument consumer.
     */
    private static final Delay RECONNECT_DELAY = new LinearDelay(1000, 5000, 1000);

    /**
     * The caller's Properties object itself, not a copy, so changes made to it before build() are
     * seen. Every helper below (text, number, flag, names, configure) reads from it.
     */
    private final Properties settings;
    /**
     * Null until buildServices creates it, so getEngine returns null before build().
     */
    private EmberEngine engine;
    /** The engine's counters (TotalOrders, ActiveOrders, Rejects, Role, ...). */
    private final CounterRegistry counters = new CounterRegistry();

    /** The tick database of timebase.*, for every service that reads it; null when turned off. */
    private RemoteTickDB timebase;
    /**
     * A mock snapshot unless openTimebase replaces it with the tick database's instruments. The
     * engine and the gateways receive whichever snapshot is current when they are built, so
     * openTimebase has to run first.
     */
    private InstrumentSnapshot instrumentSnapshot = MockInstrumentSnapshot.createDefault();
    /**
     * Stays null when timebase.enabled is off; the engine and the algorithm contexts then receive
     * null.
     */
    private PricingService pricingService;
    /**
     * Set by openTimebase from instruments.infoFactory; null when that key is blank or absent.
     */
    private ExtendedInstrumentInfoFactory<? extends EngineInstrumentInfo> instrumentInfoFactory;
    /** The clients of the FIX order-entry gateways, which the algorithms' contexts iterate. */
    private final List<GatewayClientInfo> gatewayClients = new ArrayList<>();
    /** What the build has opened (tick database, Aeron media driver and client), closed in reverse when the build fails. */
    private final List<AutoCloseable> opened = new ArrayList<>();

    /**
     * Stores the settings and nothing else; all reading and opening happens in build().
     */
    public EmberEngineBuilder(@Nonnull Properties settings) {
        this.settings = settings;
    }

    /** Reads a settings file; without a path, the ember.properties shipped with the code. */
    @Nonnull
    public static Properties loadSettings(@Nullable String path) throws IOException {
        Properties settings = new Properties();
        // A given path is resolved against the working directory; without one, the file is read
        // from the classpath root. The stream is closed by try-with-resources after the load.
        // Properties.load(InputStream) reads the bytes as ISO 8859-1.
        try (InputStream in = path != null ? Files.newInputStream(Path.of(path)) : EmberEngineBuilder.class.getResourceAsStream("/ember.properties")) {
            settings.load(in);
        }
        return settings;
    }

    /** The engine of the last build, to register further services on before the proxy is opened. */
    public EmberEngine getEngine() {
        // Returns the same engine that the proxy from build() wraps, so services added here take
        // part in its open and close.
        return engine;
    }

    /** Builds the program; when that fails, closes what the build has opened before it throws. */
    @Nonnull
    public EmberServiceProxy build() {
        try {
            // The only RuntimeException boundary of the build. Every step below may throw, through
            // an absent required key, an unknown name or a failed connection.
            return buildServices();
        } catch (RuntimeException e) {
            // Reverses the list in place so the last-opened resource closes first. On the usual
            // order (tick database, media driver, Aeron client), the client closes before the
            // driver it is connected to, and the tick database closes last.
            Collections.reverse(opened);
            // Close errors are swallowed so that the original exception is the one rethrown. Only
            // the entries of opened are closed here.
            CloseHelper.quietCloseAll(opened);
            throw e;
        }
    }

    private EmberServiceProxy buildServices() {
        // number and flag need their key to be present. For an absent key, getProperty returns
        // null and trim throws NullPointerException, which build() handles as a failed build. Each
        // of these engine keys is therefore required.
        EmberEngineSettings engineSettings = new EmberEngineSettings(number("engine.maxRequestErrorsToLog"),
                number("engine.maxInactiveUnknownWarningsToLog"), number("engine.maxRiskVetosToLog"),
                flag("engine.convertStatusEventsToNormalEvents"), flag("engine.useMaxRemainingQuantity"));
        // names gives an empty list when the key is absent, so null destinations are optional.
        engineSettings.setNullDestinations(names("engine.nullDestinations"));

        OrdersCacheSettings cacheSettings = new OrdersCacheSettings();
        cacheSettings.setInitialActiveOrders(number("engine.ordersCache.initialActiveOrders"));
        cacheSettings.setMaxInactiveOrders(number("engine.ordersCache.maxInactiveOrders"));

        // Positional arguments: the order of these keys must match the ValidationSettings
        // constructor. allowFastCancel and allowFastReplace are read again for the algorithm
        // contexts.
        ValidationSettings validationSettings = new ValidationSettings(flag("engine.validation.allowCancelOfFinalOrders"),
                flag("engine.validation.allowFastCancel"), flag("engine.validation.allowFastReplace"),
                number("engine.validation.maxOrderRequestTimeDifference"), flag("engine.validation.pricesMustBePositive"),
                number("engine.validation.maxPendingReplaceCount"), flag("engine.validation.allowReplaceTrader"),
                flag("engine.validation.allowReplaceUserData"));

        // Must come before the engine constructor, which takes timebase, pricingService,
        // instrumentInfoFactory and instrumentSnapshot as they stand at this moment.
        openTimebase();
        engine = new EmberEngine(timebase, pricingService, null, riskManagerFactory(), instrumentInfoFactory,
                counters, SystemEpochClock.INSTANCE, new EngineOrderRequestValidator(validationSettings),
                cacheSettings, engineSettings, DestinationOrderRouter.INSTANCE, instrumentSnapshot);

        // engine.workFolder is required here: Path.of(null) throws. The same folder also holds the
        // aeron and dropcopy directories. The subclass only adds a log line after ClusteredEmber
        // handles each role change.
        Cluster cluster = new Cluster(Path.of(settings.getProperty("engine.workFolder")), number("engine.queueCapacity"), new ClusteredEmber(engine) {
            @Override
            public void onRoleChange(ClusterRole role) {
                // The base handling runs first, so the log line appears only after the engine has
                // taken the new role.
                super.onRoleChange(role);
                LOG.info("Cluster role %s: Ember is the leader and ready for requests").with(role);
            }
        });
        // Requests through this proxy go via a ClusteredServiceProxy on the cluster. Every viewOf
        // below derives from it.
        EmberServiceProxy ember = new EmberServiceProxy(new ClusteredServiceProxy(cluster), engine);

        // Each simulator name gets its own connector, queue and thread, the thread named after the
        // simulator. All of them share the simulator.* limits read below.
        for (String name : names("simulator.connectors")) {
            SimulatorTradeConnector simulator = new SimulatorTradeConnector(name, ember.viewOf(NoOpCounter.INSTANCE, NoOpCounter.INSTANCE));
            simulator.setMaxRequestsInFlight(number("simulator.maxRequestsInFlight"));
            simulator.setAnswerDelay(number("simulator.answerDelay"));
            // Each connector has its own queue, sized by simulator.queueCapacity.
            engine.addTradeConnector(new TradeConnectorProxy(simulator, queue("simulator.queueCapacity"), thread(name), IDLE_STRATEGY,
                    NoOpCounterFactory.INSTANCE, false));
            LOG.info("Service: trade connector %s (simulator)").with(name);
        }
        // The order matters. addFixGateways fills gatewayClients before addAlgorithms hands the
        // list to the contexts. addTimebaseServices comes last, so the Resources that closes the
        // tick database is registered after every service that reads it.
        addMessageBuses(ember, cluster);
        addFixGateways(ember);
        addMarketDataGateways();
        addDropCopies();
        addAlgorithms(ember);
        addTimebaseServices(ember);
        return ember;
    }

    /**
     * The message buses switched on by bus.*, each behind a MessageBusProxy: Aeron, on a media driver embedded in
     * engine.workFolder/aeron, and ebit; then the standalone FIX trade gateway fed by the Aeron bus's events.
     */
    private void addMessageBuses(EmberServiceProxy ember, Cluster cluster) {
        // One context is shared by both buses and the standalone gateway. Its thread factory and
        // counter factory are set before any of them is created.
        MessageBusServiceContext context = new MessageBusServiceContext(ember.viewOf(NoOpCounter.INSTANCE, NoOpCounter.INSTANCE));
        // context.getThreadFactory().apply(name) then returns a factory whose threads all carry
        // that name.
        context.setThreadFactory(EmberEngineBuilder::thread);
        context.setCounterFactory(NoOpCounterFactory.INSTANCE);
        // A second ClusteredServiceProxy over the same cluster, so bus requests take the same
        // clustered path as other requests.
        context.setServiceProxy(new ClusteredServiceProxy(cluster));
        // Stays null unless the Aeron bus is enabled; it is still passed to Resources below.
        MediaDriver driver = null;
        if (flag("bus.aeron.enabled")) {
            // The driver is embedded in this process. SHARED runs Aeron's conductor, sender and
            // receiver on one thread. Deleting the directory on start discards files left by an
            // earlier run, and the directory is deleted again on shutdown. The path is made
            // absolute so that the client below finds the same directory.
            driver = MediaDriver.launch(new MediaDriver.Context().threadingMode(ThreadingMode.SHARED).termBufferSparseFile(true)
                    .dirDeleteOnStart(true).dirDeleteOnShutdown(true)
                    .aeronDirectoryName(Path.of(settings.getProperty("engine.workFolder"), "aeron").toAbsolutePath().toString()));
            // Recorded as soon as it is launched, so a failure in the next lines still closes it.
            opened.add(driver);
            // The client must connect after the launch, using the driver's own directory name.
            context.setAeron(Aeron.connect(new Aeron.Context().aeronDirectoryName(driver.aeronDirectoryName())));
            opened.add(context.getAeron());
            // The bus publishes on the publication channel and stream and receives on the
            // subscription channel and stream. Its receiver thread is named aeron-bus-receiver.
            addMessageBus(new AeronMessageBusService(context.getAeron(), settings.getProperty("bus.aeron.publicationChannel"),
                    number("bus.aeron.publicationStream"), settings.getProperty("bus.aeron.subscriptionChannel"), number("bus.aeron.subscriptionStream"),
                    context.getServiceProxy(), context.getEmber(), context.getCounterFactory(), context.getThreadFactory().apply("aeron-bus-receiver"),
                    IDLE_STRATEGY), "aeron-bus");
        }
        if (flag("bus.ebit.enabled")) {
            EbitMessageBusServiceFactory factory = new EbitMessageBusServiceFactory();
            factory.setHost(settings.getProperty("bus.ebit.host"));
            factory.setPort(number("bus.ebit.port"));
            addMessageBus(factory.create(context), "ebit-bus");
        }
        WorkerRunner gatewayRunner = null;
        // A blank or absent name turns the standalone gateway off; the "" default keeps trim from
        // throwing.
        String gatewayName = settings.getProperty("bus.standaloneGateway.name", "").trim();
        if (!gatewayName.isEmpty()) {
            LansarenTradeGatewayFactory factory = new LansarenTradeGatewayFactory();
            factory.setHost(settings.getProperty("bus.standaloneGateway.host"));
            // Its clients are generated from basePort, compIdPrefix and clientCount, not read from
            // the client database. Its transport thread is named NAME-transport.
            TradeGatewayContext gatewayContext = new TradeGatewayContext(gatewayName, SystemEpochClock.INSTANCE, NoOpCounterFactory.INSTANCE,
                    context.getThreadFactory().apply(gatewayName + "-transport"), TestGatewayClientDatabaseFactory.createClientSet(gatewayName,
                    GatewayType.FIX_ORDER_ENTRY, number("bus.standaloneGateway.basePort"), settings.getProperty("bus.standaloneGateway.compIdPrefix"),
                    number("bus.standaloneGateway.clientCount")), context.getEmber(), context.getEmber(), null, null, null);
            // Subscribes to the bus's publication channel and stream, so the gateway receives what
            // the Aeron bus publishes. This uses the context's Aeron client, which only the
            // bus.aeron.enabled branch sets.
            AeronMessageBusSubscription events = new AeronMessageBusSubscription(context.getAeron().addSubscription(
                    settings.getProperty("bus.aeron.publicationChannel"), number("bus.aeron.publicationStream")));
            // Created but not opened here: Resources.open starts it when the engine opens its
            // services.
            gatewayRunner = new WorkerRunner(context.getThreadFactory().apply(gatewayName),
                    new TradeGatewayStandaloneWorker(factory.create(gatewayContext), events), IDLE_STRATEGY);
            LOG.info("Service: standalone trade gateway %s fed by the Aeron bus").with(gatewayName);
        }
        // The resources are listed with the client before the driver, so close() shuts the client
        // down before the driver it uses.
        engine.addService(new Resources(gatewayRunner, context.getAeron(), driver));
    }

    private void addMessageBus(MessageBusService bus, String name) {
        // Each bus gets its own queue, sized by bus.queueCapacity, and its own thread named by the
        // name argument.
        engine.addMessageBusService(new MessageBusProxy(bus, queue("bus.queueCapacity"), thread(name),
                IDLE_STRATEGY, NoOpCounterFactory.INSTANCE));
        LOG.info("Service: message bus %s").with(name);
    }

    /**
     * Opens the runner (the standalone gateway), if any; closes it and then the resources (Aeron client and media driver,
     * tick database) after the engine has closed the services registered before.
     */
    private static final class Resources implements Disposable, NodeEventHandler {

        /**
         * Null when there is no standalone gateway, and always null for the tick-database
         * instance.
         */
        private final WorkerRunner gatewayRunner;
        /**
         * Closed in the order given to the constructor, after the runner.
         */
        private final AutoCloseable[] resources;

        Resources(WorkerRunner gatewayRunner, AutoCloseable... resources) {
            this.gatewayRunner = gatewayRunner;
            this.resources = resources;
        }

        @Override
        public void open() {
            // The null check covers both instances that have no runner.
            if (gatewayRunner != null)
                gatewayRunner.open();
        }

        /**
         * Node status events have no effect on these resources.
         */
        @Override
        public void onNodeStatusEvent(NodeStatusEvent event) {
        }

        @Override
        public void close() {
            // The runner stops first, so the gateway thread is no longer polling its Aeron
            // subscription when the client and driver close.
            CloseHelper.close(gatewayRunner);
            CloseHelper.closeAll(resources);
        }
    }

    /**
     * The FIX order-entry gateways (gateway.trade) and echo gateways (gateway.echo), each set up by its gateway.NAME.* keys
     * and given its clients from the client database; each order-entry client gets back the events of the orders it sends.
     */
    private void addFixGateways(EmberServiceProxy ember) {
        // authenticated lists gateway names, of either trade or echo gateways, whose connections
        // go through the authenticator.
        List<String> tradeGateways = names("gateway.trade"), echoGateways = names("gateway.echo"), authenticated = names("gateway.authentication");
        // Returning here means no client database is created when no FIX gateway is configured.
        if (tradeGateways.isEmpty() && echoGateways.isEmpty())
            return;
        // A new database is created on each call; addMarketDataGateways creates its own.
        GatewayClientDatabase clientDatabase = gatewayClientDatabase();
        // One factory serves every authenticated gateway. The gateways receive it in their
        // contexts before its authenticator is created after the loops.
        BaseGatewayAuthenticatorFactory authentication = new BaseGatewayAuthenticatorFactory();
        for (String name : tradeGateways) {
            List<GatewayClientInfo> clients = clientDatabase.get(GatewayType.FIX_ORDER_ENTRY, name);
            // Collected for the algorithm contexts, which iterate these clients later.
            gatewayClients.addAll(clients);
            // The same view is passed three times as the gateway's ember arguments.
            EmberServiceProxy view = ember.viewOf(NoOpCounter.INSTANCE, NoOpCounter.INSTANCE);
            // Thread::new gives unnamed transport threads. The authentication factory is passed
            // only when the name appears in gateway.authentication.
            TradeGatewayContext context = new TradeGatewayContext(name, SystemEpochClock.INSTANCE, NoOpCounterFactory.INSTANCE, Thread::new,
                    clients, view, view, view, null, authenticated.contains(name) ? authentication : null);
            // configure applies every gateway.NAME.* key to the factory, so each such key must
            // match a setter or the build fails with Unknown setting.
            TradeGatewayProxy gateway = new TradeGatewayProxy(configure(new LansarenTradeGatewayFactory(), "gateway." + name + ".").create(context),
                    queue("gateway.queueCapacity"), thread(name), IDLE_STRATEGY, NoOpCounterFactory.INSTANCE);
            engine.addTradeGateway(gateway);
            for (GatewayClientInfo client : clients)
                engine.addTradeGatewayClient(AlphanumericCodec.encode(client.getSenderCompId()), gateway);
            LOG.info("Service: FIX order-entry gateway %s, clients %s").with(name).with(describe(clients));
        }
        for (String name : echoGateways) {
            // Keys under gateway.NAME. are applied first; the transport idle strategy set on the
            // next line follows, whatever those keys set.
            LansarenEchoGatewayFactory factory = configure(new LansarenEchoGatewayFactory(), "gateway." + name + ".");
            factory.setTransportIdleStrategy(new IdleStrategyFactory());
            List<GatewayClientInfo> clients = clientDatabase.get(GatewayType.FIX_ORDER_ENTRY, name);
            // The echo gateway's context carries null for the ember arguments, so it receives no
            // engine view.
            engine.addEchoGateway(new EchoGatewayProxy(factory.create(new TradeGatewayContext(name, SystemEpochClock.INSTANCE,
                    NoOpCounterFactory.INSTANCE, Thread::new, clients, null, null, null, null, null)), queue("gateway.queueCapacity"),
                    thread(name), IDLE_STRATEGY, NoOpCounterFactory.INSTANCE));
            LOG.info("Service: FIX echo gateway %s, clients %s").with(name).with(describe(clients));
        }
        // The authenticator exists only when at least one gateway asks for it. It runs on its own
        // thread named gateway-authentication.
        if (!authenticated.isEmpty()) {
            GatewayAuthenticator authenticator = authentication.create(new GatewayAuthenticatorContext(NoOpCounterFactory.INSTANCE,
                    thread("gateway-authentication"), IDLE_STRATEGY));
            engine.addCustomService(new Service() {
                @Override
                public long getId() {
                    // The id is the service name GWAUTH encoded as a long, computed again on each
                    // call.
                    return AlphanumericCodec.encode(getName());
                }

                @Override
                public String getName() {
                    return "GWAUTH";
                }

                @Override
                public void open() {
                    // The engine's open and close of this service are passed straight to the
                    // authenticator.
                    authenticator.open();
                }

                @Override
                public void close() {
                    authenticator.close();
                }
            });
            LOG.info("Service: gateway authentication for %s").with(authenticated);
        }
    }

    /**
     * The client database that clientdb.factory names: test (clientdb.test.* keys), jdbc (clientdb.jdbc.* keys) or empty
     * (no gateway defined).
     */
    private GatewayClientDatabase gatewayClientDatabase() {
        // Defaults to test when the key is absent; the value is matched exactly after trimming.
        String factory = settings.getProperty("clientdb.factory", "test").trim();
        switch (factory) {
            case "test":
                return configure(new TestGatewayClientDatabaseFactory(), "clientdb.test.").create();
            case "jdbc":
                return configure(new JdbcGatewayClientDatabaseFactory(), "clientdb.jdbc.").create();
            case "empty":
                return new EmptyGatewayClientDatabase();
            default:
                // Any other value fails the build, and build() then closes what it has already
                // opened.
                throw new IllegalArgumentException("Unknown clientdb.factory " + factory + " (test, jdbc or empty)");
        }
    }

    /**
     * The FIX market data gateways (gateway.marketdata), each set up by its gateway.NAME.* keys, given its market data clients
     * from the client database and fed from the tick database; off without timebase.enabled.
     */
    private void addMarketDataGateways() {
        List<String> gateways = names("gateway.marketdata");
        // Market data gateways are skipped without a log line when the tick database is off, even
        // if some are listed.
        if (gateways.isEmpty() || timebase == null)
            return;
        GatewayClientDatabase clientDatabase = gatewayClientDatabase();
        for (String name : gateways) {
            List<GatewayClientInfo> clients = clientDatabase.get(GatewayType.FIX_MARKET_DATA, name);
            // One cached clock per gateway, shared by its context and its poller factory.
            CachedEpochClock clock = new CachedEpochClock();
            MarketDataGatewayContext context = new MarketDataGatewayContext(name, SystemEpochClock.INSTANCE, clock, NoOpCounterFactory.INSTANCE,
                    Thread::new, instrumentSnapshot, clients, new TimeBaseMessagePollerFactory(clock, RECONNECT_DELAY, timebase, name), timebase, null, null);
            // Each gateway has its own queue, thread and ErrorThrottlerManager.
            engine.addMarketDataGateway(new MarketDataGatewayProxy(configure(new LansarenMarketDataGatewayFactory(), "gateway." + name + ".").create(context),
                    queue("gateway.queueCapacity"), thread(name),
                    IDLE_STRATEGY, NoOpCounterFactory.INSTANCE, new ErrorThrottlerManager()));
            LOG.info("Service: FIX market data gateway %s, clients %s").with(name).with(describe(clients));
        }
    }

    private static String describe(List<GatewayClientInfo> clients) {
        // For example, clients FIX1 and FIX2 on port 7001 give [FIX1 on port 7001, FIX2 on port
        // 7001].
        return clients.stream().map(client -> client.getSenderCompId() + " on port " + client.getPort()).toList().toString();
    }

    /**
     * The drop copies (dropcopy), each a FIX acceptor set up by its dropcopy.NAME.fix.* keys, with its files under
     * engine.workFolder/dropcopy/NAME, the filter of dropcopy.NAME.filter.* and the optional transformer class; each gets
     * every order event of the engine.
     */
    private void addDropCopies() {
        for (String name : names("dropcopy")) {
            String prefix = "dropcopy." + name + ".";
            // Only keys under dropcopy.NAME.fix. reach the factory; the other dropcopy.NAME.* keys
            // are read one by one below.
            LansarenDropCopyFactory factory = configure(new LansarenDropCopyFactory(), prefix + "fix.");
            // Each drop copy works in its own folder, engine.workFolder/dropcopy/NAME.
            factory.setWorkDir(Path.of(settings.getProperty("engine.workFolder"), "dropcopy", name));
            // path gives null for a blank or absent key, leaving that file setting to the factory.
            factory.setLogFile(path(prefix + "logFile"));
            factory.setStateFile(path(prefix + "stateFile"));
            factory.setStoreFile(path(prefix + "storeFile"));
            DropCopyFilterFactory filter = new DropCopyFilterFactory();
            // The type must be an exact TypeFilter constant name; otherwise valueOf throws and the
            // build fails. Without the key, no type filter is set.
            filter.setType(text(prefix + "filter.type") != null ? DropCopyFilter.TypeFilter.valueOf(text(prefix + "filter.type")) : null);
            filter.setSource(textFilter(prefix + "filter.source."));
            filter.setDestination(textFilter(prefix + "filter.destination."));
            filter.setTrader(textFilter(prefix + "filter.trader."));
            filter.setTraderGroup(textFilter(prefix + "filter.traderGroup."));
            filter.setAccount(textFilter(prefix + "filter.account."));
            filter.setClearingBroker(textFilter(prefix + "filter.clearingBroker."));
            filter.setClearingAccount(textFilter(prefix + "filter.clearingAccount."));
            // Optional: when blank or absent, no transformer is created.
            String transformer = text(prefix + "transformer");
            try {
                engine.addDropCopy(new DropCopyProxy(factory.create(new DropCopyContext(name, SystemEpochClock.INSTANCE, NoOpCounterFactory.INSTANCE)),
                        queue("dropcopy.queueCapacity"), thread(name),
                        IDLE_STRATEGY, NoOpCounterFactory.INSTANCE,
                        transformer == null ? null : (OrderEventTransformer) Class.forName(transformer).getConstructor().newInstance(), filter.create()));
            } catch (ReflectiveOperationException e) {
                // Reflection failures are reported under the setting's key and class name.
                throw new IllegalArgumentException(prefix + "transformer " + transformer, e);
            }
            // The target comp id and port are read back from the configured factory, so they
            // reflect the fix.* keys.
            LOG.info("Service: drop copy %s, FIX acceptor for %s on port %s").with(name).with(factory.getTargetCompId()).with(factory.getPort());
        }
    }

    /** The includes and excludes of PREFIX*, comma-separated; no filter when both are empty. */
    private DropCopyFilterFactory.TextFilterDef textFilter(String prefix) {
        DropCopyFilterFactory.TextFilterDef filter = new DropCopyFilterFactory.TextFilterDef();
        // list maps an absent or blank key to null, not to an empty list.
        filter.setIncludes(list(prefix + "includes"));
        filter.setExcludes(list(prefix + "excludes"));
        return filter;
    }

    /**
     * Applies each key PREFIX+property through the bean's setter of that property (int, boolean, String, enum, comma-separated
     * list or ISO-8601 duration values).
     */
    private <T> T configure(T bean, String prefix) {
        // stringPropertyNames also includes keys from Properties defaults, and its order is
        // unspecified, so setters run in no fixed order.
        for (String key : settings.stringPropertyNames()) {
            if (!key.startsWith(prefix))
                continue;
            // The setter name is set, then the property with its first letter upper-cased: with
            // prefix gateway.FIX1., key gateway.FIX1.port gives setPort. A nested key such as
            // gateway.FIX1.a.b gives setA.b, which matches no method and is reported as Unknown
            // setting.
            String setter = "set" + Character.toUpperCase(key.charAt(prefix.length())) + key.substring(prefix.length() + 1);
            // The first public one-argument method with that name is used. getMethods returns
            // methods in no particular order, so among overloads the one chosen is not fixed.
            Method method = Arrays.stream(bean.getClass().getMethods()).filter(m -> m.getName().equals(setter) && m.getParameterCount() == 1)
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("Unknown setting " + key));
            Class<?> type = method.getParameterTypes()[0];
            // Not null, since the key came from the property names.
            String value = settings.getProperty(key).trim();
            try {
                // Conversion by parameter type. int uses Integer.valueOf; a non-number throws
                // NumberFormatException, which is not wrapped. boolean is true only for true in
                // any case. Enums need the exact constant name. List splits on commas with
                // surrounding spaces. Duration parses ISO-8601 such as PT5S. Any other type
                // receives the String, so a setter taking a long makes invoke throw
                // IllegalArgumentException.
                method.invoke(bean, type == int.class ? Integer.valueOf(value) : type == boolean.class ? Boolean.valueOf(value)
                        : type.isEnum() ? Enum.valueOf(type.asSubclass(Enum.class), value) : type == List.class ? Arrays.asList(value.split("\\s*,\\s*"))
                        : type == Duration.class ? Duration.parse(value) : value);
            } catch (ReflectiveOperationException e) {
                // This covers a setter that threw (InvocationTargetException) as well as access
                // failures, reported with the key.
                throw new IllegalArgumentException("Setting " + key, e);
            }
        }
        return bean;
    }

    /**
     * The risk manager of the risk.* settings: a RiskPositionManager over the tables of risk.tables, each holding the
     * limits of risk.table.PROJECTION.limits and starting with the rows of risk.table.PROJECTION.rows; none without tables.
     */
    private RiskManagerFactory riskManagerFactory() {
        List<String> tables = names("risk.tables");
        // Without tables no limits apply: the engine gets the empty risk manager.
        if (tables.isEmpty())
            return new EmptyRiskManagerFactory();
        // Each name must be an exact ProjectionKey constant; the set's contains method then serves
        // as the nullable test.
        Set<ProjectionKey> nullable = EnumSet.noneOf(ProjectionKey.class);
        for (String key : names("risk.nullableProjections"))
            nullable.add(ProjectionKey.valueOf(key));
        String zone = text("risk.timeZone");
        // Defaults to one second (PT1S) when absent.
        LimitDefinitions limits = new LimitDefinitions(Duration.parse(settings.getProperty("risk.frequencyInterval", "PT1S").trim()));
        // Both the daily reset time and the zone are optional; when the zone is absent, null is
        // passed as the TimeZone.
        RiskPositionManagerFactory factory = new RiskPositionManagerFactory(limits, nullable::contains, flag("risk.rejectUnmatchedOrders"),
                text("risk.dailyResetTime"), zone == null ? null : TimeZone.getTimeZone(ZoneId.of(zone)));
        for (String table : tables) {
            // rows defaults to an empty string, so a table with no rows starts empty.
            factory.addTable(table, names("risk.table." + table + ".limits"), settings.getProperty("risk.table." + table + ".rows", ""));
            LOG.info("Risk table %s: %s").with(table).with(settings.getProperty("risk.table." + table + ".rows", ""));
        }
        return factory;
    }

    /**
     * The engine's ExtendedInstrumentInfoFactory (instruments.infoFactory); with timebase.enabled, the tick database
     * (timebase.url opens the data folder -Dtimebase.home, else timebase.home), the instruments of its securities stream
     * and the pricing service of pricing.*.
     */
    private void openTimebase() {
        // Read before the timebase.enabled check, so the info factory applies even without the
        // tick database.
        String factory = settings.getProperty("instruments.infoFactory", "").trim();
        try {
            // Loaded by class name through its public no-argument constructor.
            instrumentInfoFactory = factory.isEmpty() ? null : (ExtendedInstrumentInfoFactory<?>) Class.forName(factory).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("instruments.infoFactory " + factory, e);
        }
        // Boolean.parseBoolean(null) is false, so an absent key means disabled instead of failing
        // the build as flag would.
        if (!Boolean.parseBoolean(settings.getProperty("timebase.enabled")))
            return;
        // The system property is JVM-wide and is set only when absent, so a -D value on the
        // command line takes precedence over timebase.home.
        if (System.getProperty(TickDBFactory.HOME_PROPERTY) == null)
            System.setProperty(TickDBFactory.HOME_PROPERTY, settings.getProperty("timebase.home").trim());
        timebase = TickDBFactory.openFromUrl(settings.getProperty("timebase.url").trim(), false);
        // Recorded right after opening, so any later failure in the build closes the connection.
        opened.add(timebase);
        // The engine, gateways and algorithms built after this point receive the tick database's
        // instruments. The symbol predicate accepts every symbol.
        instrumentSnapshot = new TimebaseInstrumentSnapshot(timebase, settings.getProperty("instruments.stream").trim(), text("instruments.filter"),
                symbol -> true, IsoCurrencyMetadataProvider.INSTANCE);
        LOG.info("Instruments: %s from stream %s").with(instrumentSnapshot.size()).with(settings.getProperty("instruments.stream"));

        PricingServiceSettings pricing = new PricingServiceSettings();
        pricing.setLiveSubscription(subscription("pricing.live."));
        pricing.setHistoricalSubscription(subscription("pricing.historical."));
        pricing.setSettlementPriceSubscription(subscription("pricing.settlement."));
        pricing.setExchanges(number("pricing.exchanges"));
        pricing.setUseFullOrderBookProcessor(flag("pricing.useFullOrderBookProcessor"));
        pricing.setMainCurrency(settings.getProperty("pricing.mainCurrency").trim());
        pricing.setHistoricalDepth(Long.parseLong(settings.getProperty("pricing.historicalDepth").trim()));
        // Validates the settings before a service is chosen, so invalid pricing keys fail the
        // build here.
        pricing.validate();
        // The first test that passes picks the service. A live stream subscription is preferred
        // over a live topic one, and with neither the playback service is used.
        if (pricing.hasLiveStreamSubscription())
            pricingService = new TimebasePricingService(pricing, timebase, instrumentSnapshot, SystemEpochClock.INSTANCE, RECONNECT_DELAY,
                    IDLE_STRATEGY, thread("pricing"));
        else if (pricing.hasLiveTopicSubscription())
            pricingService = new TimebaseTopicPricingService(pricing, timebase, instrumentSnapshot, SystemEpochClock.INSTANCE, RECONNECT_DELAY,
                    IDLE_STRATEGY, thread("pricing"));
        else
            pricingService = new PlaybackPricingService(pricing);
        LOG.info("Service: pricing %s").with(pricingService.getClass().getSimpleName());
    }

    /** Streams or topics, symbols and types of PREFIX*; null without streams and topics, an empty list is null (all). */
    private PricingServiceSettings.Subscription subscription(String prefix) {
        PricingServiceSettings.Subscription subscription = new PricingServiceSettings.Subscription();
        subscription.setStreams(list(prefix + "streams"));
        subscription.setTopics(list(prefix + "topics"));
        subscription.setSymbols(list(prefix + "symbols"));
        subscription.setTypes(list(prefix + "types"));
        // list has already turned each blank key into null, so a prefix with only symbols or types
        // yields no subscription.
        return subscription.hasStreams() || subscription.hasTopics() ? subscription : null;
    }

    private List<String> list(String key) {
        List<String> names = names(key);
        // Maps an empty result of names to null, the value the factories treat as unset.
        return names.isEmpty() ? null : names;
    }

    /**
     * The algorithms of algorithm.names (the sample strategy), each on its own thread behind an AlgorithmProxy whose queue
     * has algorithm.queueCapacity bytes. Market data: algorithm.NAME.streams (a TimebaseMarketSupplier, with symbols and
     * types) and each of algorithm.NAME.topics (a TimebaseTopicMarketSupplier), several joined by a CompositeMarketSupplier.
     * Fills go to the stream algorithm.NAME.outputStream; its output channels follow the tick database's disconnects.
     */
    private void addAlgorithms(EmberServiceProxy ember) {
        List<String> algorithms = names("algorithm.names");
        // Without the tick database, every listed algorithm is skipped with a warning, not just
        // some.
        if (!algorithms.isEmpty() && timebase == null) {
            LOG.warn("Algorithms %s not started: they need the tick database (timebase.enabled)").with(algorithms);
            return;
        }
        // One manager is shared by every algorithm's throttlers and contexts.
        ErrorThrottlerManager errors = new ErrorThrottlerManager();
        for (String name : algorithms) {
            String prefix = "algorithm." + name + ".";
            List<MarketSupplier> suppliers = new ArrayList<>();
            if (!names(prefix + "streams").isEmpty())
                suppliers.add(new TimebaseMarketSupplier(timebase, names(prefix + "streams"), list(prefix + "symbols"), list(prefix + "types"), false,
                        ParentIgnoringTypeLoader.INSTANCE, SystemEpochClock.INSTANCE, RECONNECT_DELAY, new ErrorThrottler(errors)));
            // Each topic gets its own supplier.
            for (String topic : names(prefix + "topics"))
                suppliers.add(new TimebaseTopicMarketSupplier(timebase, topic, SystemEpochClock.INSTANCE, RECONNECT_DELAY,
                        ParentIgnoringTypeLoader.INSTANCE, new ErrorThrottler(errors)));
            // With streams and two topics there are three suppliers, joined by a composite. A
            // single supplier is used as is. None gives null, and the algorithm runs without
            // market data.
            MarketSupplier supplier = suppliers.size() > 1 ? new CompositeMarketSupplier(suppliers.toArray(new MarketSupplier[0]))
                    : suppliers.isEmpty() ? null : suppliers.get(0);
            AlgorithmContextImpl context = new AlgorithmContextImpl(null, name, 0, LogFactory.getLog("algorithm." + name),
                    ember.viewOf(NoOpCounter.INSTANCE, NoOpCounter.INSTANCE), null, SystemEpochClock.INSTANCE, instrumentSnapshot, null,
                    pricingService, timebase, ParentIgnoringTypeLoader.INSTANCE, supplier, NoOpCounterFactory.INSTANCE,
                    new CharSeqCounter(System.currentTimeMillis() * 1000), null, IsoCurrencyMetadataProvider.INSTANCE, gatewayClients::forEach,
                    errors, null, flag("engine.validation.allowFastCancel"), flag("engine.validation.allowFastReplace"));
            // The same queue object goes to both the worker and the proxy.
            SPSCRingBuffer queue = queue("algorithm.queueCapacity");
            // outputStream is required: without it getProperty returns null and trim throws.
            AlgorithmWorker worker = new AlgorithmWorker(queue, new SampleAlgorithm(context, settings.getProperty(prefix + "outputStream").trim()), supplier);
            // The proxy takes the context's id, so the engine addresses the algorithm by that id
            // and runs it on a thread named after it.
            engine.addAlgorithm(new AlgorithmProxy(context.getId(), name, queue, worker, thread(name),
                    IDLE_STRATEGY, NoOpCounterFactory.INSTANCE, false, false));
            // Each algorithm registers its own listener, which passes the tick database's
            // disconnects and reconnects to its context.
            timebase.addDisconnectEventListener(new DisconnectEventListener() {
                @Override
                public void onDisconnected() {
                    context.onTimebaseDisconnected();
                }

                @Override
                public void onReconnected() {
                    context.onTimebaseReconnected();
                }
            });
            LOG.info("Service: algorithm %s (sample), market data from %s, fills to stream %s").with(name)
                    .with(supplier == null ? "nowhere" : supplier.getClass().getSimpleName()).with(settings.getProperty(prefix + "outputStream"));
        }
    }

    /**
     * The instrument service (live updates of the securities stream to the engine), the action on losing the tick
     * database (timebase.disconnectAction) and the database's close, after the services registered before it.
     */
    private void addTimebaseServices(EmberServiceProxy ember) {
        if (timebase == null)
            return;
        // Live updates of the securities stream are applied to the same snapshot that openTimebase
        // loaded, on a thread named securities.
        engine.addInstrumentService(new InstrumentService(new TimebaseInstrumentConsumer(instrumentSnapshot, timebase,
                settings.getProperty("instruments.stream").trim(), text("instruments.filter"), ember, SystemEpochClock.INSTANCE,
                IsoCurrencyMetadataProvider.INSTANCE, RECONNECT_DELAY), IDLE_STRATEGY, thread("securities")));
        // Three choices: KillSwitchTrigger; a TimebaseDisconnectAction constant name, which
        // valueOf must match exactly; or blank for no action.
        String action = settings.getProperty("timebase.disconnectAction", "").trim();
        if (action.equals("KillSwitchTrigger"))
            addDisconnectListener(new TimebaseKillSwitchTrigger(ember));
        else if (!action.isEmpty())
            addDisconnectListener(new TimebaseConnectionWatchdog(TimebaseConnectionWatchdog.TimebaseDisconnectAction.valueOf(action), ember));
        // The tick database is closed by this Resources, registered after the other services that
        // read it.
        engine.addService(new Resources(null, timebase));
        LOG.info("Service: instruments of %s, action on disconnect: %s").with(settings.getProperty("timebase.url")).with(action);
    }

    /**
     * The type bound requires the listener to be both an engine service and a disconnect listener,
     * since it is registered as both.
     */
    private <T extends Disposable & NodeEventHandler & DisconnectEventListener> void addDisconnectListener(T listener) {
        engine.addService(listener);
        timebase.addDisconnectEventListener(listener);
    }

    /**
     * Every thread from one factory gets the same name.
     */
    private static ThreadFactory thread(String name) {
        return runnable -> new Thread(runnable, name);
    }

    private SPSCRingBuffer queue(String capacityKey) {
        // The capacity key is required, like any key read through number.
        return new SPSCRingBuffer(number(capacityKey));
    }

    /** The value, null when absent or blank. */
    private String text(String key) {
        String value = settings.getProperty(key, "").trim();
        // Blank, whitespace-only and absent keys all give null.
        return value.isEmpty() ? null : value;
    }

    private Path path(String key) {
        String value = text(key);
        return value == null ? null : Path.of(value);
    }

    private int number(String key) {
        // Surrounding spaces are trimmed, so " 1024 " gives 1024, while "1k" throws
        // NumberFormatException.
        return Integer.parseInt(settings.getProperty(key).trim());
    }

    private boolean flag(String key) {
        // Only true, in any case, gives true: "yes" gives false. An absent key throws
        // NullPointerException.
        return Boolean.parseBoolean(settings.getProperty(key).trim());
    }

    /** A comma-separated list; empty when the key is absent or blank. */
    private List<String> names(String key) {
        String value = settings.getProperty(key, "").trim();
        // Splits on commas and trims the spaces around them: "a, b ,c" gives [a, b, c], while
        // "a,,b" keeps an empty middle entry. Arrays.asList returns a fixed-size list.
        return value.isEmpty() ? List.of() : Arrays.asList(value.split("\\s*,\\s*"));
    }

    /**
     * Starts the engine with the settings file named by the first argument (default: the shipped ember.properties).
     * SIGTERM (or System.exit) shuts the services down in order, then the engine, and exits with the signal's (or exit's)
     * status; a failed start exits with 1.
     */
    public static void main(String[] args) throws IOException {
        // The settings file is the first argument only; other arguments are ignored.
        EmberEngineBuilder builder = new EmberEngineBuilder(loadSettings(args.length > 0 ? args[0] : null));
        EmberServiceProxy ember;
        try {
            // When build() throws, the resources it opened have already been closed.
            ember = builder.build();
        } catch (RuntimeException e) {
            LOG.error("Start failed: %s").with(e);
            System.exit(1);
            // The return lets the compiler treat ember as definitely assigned after the try, since
            // it cannot know that System.exit does not return.
            return;
        }
        // The hook is installed after a successful build but before open, so a shutdown during
        // open still closes the proxy.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            LOG.info("Shutting down: services first, then the engine");
            ember.close();
            // The counters are logged after the close, so they include everything counted until
            // the engine stopped.
            LOG.info("Ember closed, counters: %s").with(builder.counters);
        }));
        // Opening the proxy starts the cluster and, through it, the engine and every service
        // registered above.
        ember.open();
    }
}
