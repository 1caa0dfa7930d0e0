package lansaren.ember.service.engine;

import lansaren.anvil.util.clock.SystemEpochClock;
import lansaren.anvil.util.concurrent.buffer.SPSCRingBuffer;
import lansaren.anvil.util.concurrent.strategy.SleepingIdleStrategy;
import lansaren.anvil.util.counter.NoOpCounter;
import lansaren.anvil.util.counter.NoOpCounterFactory;
import lansaren.cluster.Cluster;
import lansaren.cluster.ClusterRole;
import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.connector.TradeConnectorProxy;
import lansaren.ember.service.engine.router.DestinationOrderRouter;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.ember.service.oms.risk.EmptyRiskManagerFactory;
import lansaren.ember.service.proxy.ClusteredEmber;
import lansaren.ember.service.proxy.ClusteredServiceProxy;
import lansaren.ember.service.smd.MockInstrumentSnapshot;
import lansaren.ember.service.valid.ValidationSettings;
import lansaren.ember.sim.SimulatorTradeConnector;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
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

    private final Properties settings;
    private EmberEngine engine;

    public EmberEngineBuilder(@Nonnull Properties settings) {
        this.settings = settings;
    }

    /** Reads a settings file; without a path, the ember.properties shipped with the code. */
    @Nonnull
    public static Properties loadSettings(@Nullable String path) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = path != null ? Files.newInputStream(Path.of(path)) : EmberEngineBuilder.class.getResourceAsStream("/ember.properties")) {
            settings.load(in);
        }
        return settings;
    }

    /** The engine of the last build, to register further services on before the proxy is opened. */
    public EmberEngine getEngine() {
        return engine;
    }

    @Nonnull
    public EmberServiceProxy build() {
        EmberEngineSettings engineSettings = new EmberEngineSettings(number("engine.maxRequestErrorsToLog"),
                number("engine.maxInactiveUnknownWarningsToLog"), number("engine.maxRiskVetosToLog"),
                flag("engine.convertStatusEventsToNormalEvents"), flag("engine.useMaxRemainingQuantity"));
        engineSettings.setNullDestinations(names("engine.nullDestinations"));

        OrdersCacheSettings cacheSettings = new OrdersCacheSettings();
        cacheSettings.setInitialActiveOrders(number("engine.ordersCache.initialActiveOrders"));
        cacheSettings.setMaxInactiveOrders(number("engine.ordersCache.maxInactiveOrders"));

        ValidationSettings validationSettings = new ValidationSettings(flag("engine.validation.allowCancelOfFinalOrders"),
                flag("engine.validation.allowFastCancel"), flag("engine.validation.allowFastReplace"),
                number("engine.validation.maxOrderRequestTimeDifference"), flag("engine.validation.pricesMustBePositive"),
                number("engine.validation.maxPendingReplaceCount"), flag("engine.validation.allowReplaceTrader"),
                flag("engine.validation.allowReplaceUserData"));

        engine = new EmberEngine(null, null, null, new EmptyRiskManagerFactory(), null,
                NoOpCounterFactory.INSTANCE, SystemEpochClock.INSTANCE, new EngineOrderRequestValidator(validationSettings),
                cacheSettings, engineSettings, DestinationOrderRouter.INSTANCE, MockInstrumentSnapshot.createDefault());

        Cluster cluster = new Cluster(Path.of(settings.getProperty("engine.workFolder")), number("engine.queueCapacity"), new ClusteredEmber(engine) {
            @Override
            public void onRoleChange(ClusterRole role) {
                super.onRoleChange(role);
                LOG.info("Cluster role %s: Ember is the leader and ready for requests").with(role);
            }
        });
        EmberServiceProxy ember = new EmberServiceProxy(new ClusteredServiceProxy(cluster), engine);

        for (String name : names("simulator.connectors")) {
            SimulatorTradeConnector simulator = new SimulatorTradeConnector(name, ember.viewOf(NoOpCounter.INSTANCE, NoOpCounter.INSTANCE));
            engine.addTradeConnector(new TradeConnectorProxy(simulator, new SPSCRingBuffer(number("simulator.queueCapacity")),
                    runnable -> new Thread(runnable, name), new SleepingIdleStrategy(TimeUnit.MILLISECONDS.toNanos(1)),
                    NoOpCounterFactory.INSTANCE, false));
            LOG.info("Service: trade connector %s (simulator)").with(name);
        }
        return ember;
    }

    private int number(String key) {
        return Integer.parseInt(settings.getProperty(key).trim());
    }

    private boolean flag(String key) {
        return Boolean.parseBoolean(settings.getProperty(key).trim());
    }

    /** A comma-separated list; empty when the key is absent or blank. */
    private List<String> names(String key) {
        String value = settings.getProperty(key, "").trim();
        return value.isEmpty() ? List.of() : Arrays.asList(value.split("\\s*,\\s*"));
    }

    /**
     * Starts the engine with the settings file named by the first argument (default: the shipped ember.properties).
     * SIGTERM shuts the services down in order, then the engine, and exits with 0.
     */
    public static void main(String[] args) throws IOException {
        EmberServiceProxy ember = new EmberEngineBuilder(loadSettings(args.length > 0 ? args[0] : null)).build();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            LOG.info("Shutting down: services first, then the engine");
            ember.close();
            LOG.info("Ember closed");
            Runtime.getRuntime().halt(0);
        }));
        ember.open();
    }
}
