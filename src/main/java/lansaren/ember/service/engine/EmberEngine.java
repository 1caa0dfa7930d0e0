/*
 * Coordinates order flow between order sources, risk checks and execution destinations. Order
 * requests enter the inner EmberOrderProcessor, which routes each order through OrderRouter,
 * checks the service status tracker and the RiskManager, enriches the request and forwards it to
 * the destination's OrderRequestHandler. Order events come back through the same processor, update
 * order state, feed the risk manager, and fan out to the order's source, to backward services on
 * non-leader nodes, and to engine listeners. The engine also answers position, risk-table and
 * service-list queries, applies risk-limit updates and kill switches, reacts to node role changes,
 * drives shutdown, and publishes counters on a timer. Many requests and responses are single
 * reused objects, so every entry point relies on one calling thread, as the class annotation
 * states.
 */
package lansaren.ember.service.engine;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownResponse;
import lansaren.anvil.service.NodeEventHandler;
import lansaren.anvil.service.Service;
import lansaren.anvil.service.proxy.ServiceOverloadException;
import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.AsyncDisposable;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.CloseHelper;
import lansaren.anvil.util.Disposable;
import lansaren.anvil.util.OpenHelper;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.counter.Counter;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.anvil.util.pointer.UnsafeLongPointer;
import lansaren.anvil.util.timer.Timer;
import lansaren.anvil.util.timer.TimerCallback;
import lansaren.calendar.providers.TradingCalendarProvider;
import lansaren.ember.message.risk.KillSwitchAction;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.risk.KillSwitchRequest;
import lansaren.ember.message.risk.MutableKillSwitchEvent;
import lansaren.ember.message.risk.MutableRiskTableSnapshotResponse;
import lansaren.ember.message.risk.MutableRiskUpdateResponse;
import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.message.risk.RiskCondition;
import lansaren.ember.message.risk.RiskLimit;
import lansaren.ember.message.risk.RiskTableSnapshotRequest;
import lansaren.ember.message.risk.RiskTableSnapshotResponse;
import lansaren.ember.message.risk.RiskUpdateRequest;
import lansaren.ember.message.risk.RiskUpdateResponse;
import lansaren.ember.message.service.MutableServiceListResponse;
import lansaren.ember.message.service.ServiceKillSwitchRequest;
import lansaren.ember.message.service.ServiceListRequest;
import lansaren.ember.message.trade.MassCancelType;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderMassCancelRequest;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderListRequest;
import lansaren.ember.message.trade.OrderMassCancelRequest;
import lansaren.ember.message.trade.OrderMassStatusRequest;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatus;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.SessionStatus;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.message.trade.oms.MutablePositionReport;
import lansaren.ember.message.trade.oms.OrderDiscardRequest;
import lansaren.ember.message.trade.oms.PositionRequest;
import lansaren.ember.message.trade.oms.PositionResetRequest;
import lansaren.ember.message.trade.oms.PositionSnapshot;
import lansaren.ember.service.BinaryMessageHandler;
import lansaren.ember.service.Ember;
import lansaren.ember.service.EmberConfigException;
import lansaren.ember.service.EmberService;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.KillSwitchHandler;
import lansaren.ember.service.OrderEventHandler;
import lansaren.ember.service.OrderMessageHandlerEx;
import lansaren.ember.service.OrderRequestHandler;
import lansaren.ember.service.PositionEventHandler;
import lansaren.ember.service.RiskEventHandler;
import lansaren.ember.service.SessionEventHandler;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.ember.service.bus.MessageBusService;
import lansaren.ember.service.connector.TradeConnector;
import lansaren.ember.service.data.ExtendedInstrumentInfo;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.dropcopy.DropCopy;
import lansaren.ember.service.engine.router.OrderRouter;
import lansaren.ember.service.gateway.echo.EchoGateway;
import lansaren.ember.service.gateway.marketdata.MarketDataGateway;
import lansaren.ember.service.gateway.trade.TradeGateway;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.ember.service.oms.position.Projection;
import lansaren.ember.service.oms.position.ProjectionPath;
import lansaren.ember.service.oms.position.ProjectionPathParser;
import lansaren.ember.service.oms.risk.RiskManager;
import lansaren.ember.service.oms.risk.RiskManagerFactory;
import lansaren.ember.service.oms.risk.api.Position;
import lansaren.ember.service.oms.risk.api.PositionResetRequestHandler;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;
import lansaren.ember.service.oms.risk.api.RiskRule;
import lansaren.ember.service.oms.risk.api.RiskRuleBreachException;
import lansaren.ember.service.op.FullOrderProcessorEx;
import lansaren.ember.service.op.RequestRejectException;
import lansaren.ember.service.op.SecurityMetadataProvider;
import lansaren.ember.service.price.api.PricingService;
import lansaren.ember.service.smd.InstrumentService;
import lansaren.ember.service.valid.InvalidOrderException;
import lansaren.ember.service.valid.OrderRequestValidator;
import lansaren.ember.util.CharSeqCounter;
import lansaren.ember.util.MultiObjectPool;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.WritableTickDB;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.jetbrains.annotations.NotNull;

/**
 * Ember Engine. It connects and coordinates Feed Handlers, Trading Gateways, Order Processor and Risk Manager.
 */
@NotThreadSafe
public class EmberEngine extends EmberCoals implements EmberService {

    /**
     * Period between counter publications, in clock.time() units. open() uses it to schedule the
     * first run, and publishCounters returns now plus this value as its next due time.
     */
    private static final long COUNTERS_PUBLISH_INTERVAL = 1000;

    /**
     * Engine log for lifecycle, routing and error messages. Risk vetoes go to RISK_LOG instead, so
     * they can be configured under their own category.
     */
    protected static final Log LOG = LogFactory.getLog(EmberEngine.class);
    protected static final Log RISK_LOG = LogFactory.getLog("lansaren.ember.risk");

    /**
     * Built before the risk manager because the factory receives it. It also serves as the
     * PositionResetRequestHandler that routes resets back through selfProxy.
     */
    private final EngineRiskManagerContext riskContext;
    /**
     * Holds the risk projections, limits and positions. Every order request and accepted order
     * event passes through it before other services see the result.
     */
    private final RiskManager risk;

    /**
     * Cap for internal-error warnings from request handling. Each warning first increments
     * exceptionCounter, and logging stops once that result is no longer below the cap.
     */
    private final int   maxNumberOfRequestErrorsToLog;
    /**
     * Cap for RISK_LOG veto warnings. Zero turns them off. The counter still records every veto,
     * even after logging stops.
     */
    private final int   maxRiskVetosToLog;
    /**
     * Cap for warnings about events on inactive or unknown orders. With zero,
     * ignoreInactiveOrderEvent skips both the counter and the superclass logging.
     */
    private final int   maxInactiveUnknownWarningsToLog;
    /**
     * Chooses the destination service id for new orders and for every order in a list request.
     * Replace and cancel requests reuse the destination already stored on the order.
     */
    private final OrderRouter orderRouter;

    /**
     * Registered as both node and session listener in the constructor. verify(order) runs before
     * new and replace requests are forwarded, and it also handles service kill-switch requests.
     */
    private final ServiceStatusTracker serviceStatusTracker;

    /**
     * When true, status events become trade, new, ack, reject or cancel notifications, based on
     * the state change. When false, they go out as status events.
     */
    private final boolean convertStatusToNormalEvents;

    /**
     * Null until the first LEADER status event calls activateRiskRules. Until then, new, cancel
     * and replace requests pass a null observer to the risk manager.
     */
    private RiskObserver vetoOrderOnRiskBreach;
    /**
     * Same lifecycle as vetoOrderOnRiskBreach. Every accepted order event passes it to
     * risk.onOrderEvent, and the risk context returns it from getTradeHaltHandler.
     */
    private RiskObserver haltTradingOnRiskBreach;

    /**
     * Not created by the counter factory. It goes to 1 when the node becomes leader and back to 0
     * in close(), and getReadinessCounter exposes it.
     */
    private final Counter readinessCounter = new UnsafeLongPointer();
    private final Counter requestCounter;
    private final Counter requestRateCounter;
    private final Counter eventCounter;
    private final Counter eventRateCounter;
    private final Counter activeOrdersCounter;
    private final Counter orderCounter;
    private final Counter tradeCounter;
    private final Counter rejectCounter;
    private final Counter exceptionCounter;
    private final Counter inactiveOrderEventsCounter;
    private final Counter riskVetosCounter;
    private final Counter ordersPoolSizeCounter;
    private final Counter orderEntriesPoolSizeCounter;
    private final Counter killSwitchCounter;
    private final Counter roleCounter;
    private final Counter heartbeatCounter;

    /**
     * Value of requestCounter at the previous publication. The next publication subtracts it to
     * compute requests per interval.
     */
    private long lastSeenRequestCounter;
    /**
     * Same role as lastSeenRequestCounter, but for eventCounter and eventRateCounter.
     */
    private long lastSeenEventCounter;

    /**
     * Timer adapter that forwards to publishCounters. The timer receives the returned timestamp as
     * the callback result.
     */
    private final TimerCallback<Void> countersPublishTimer = (now, cookie) -> publishCounters(now, cookie);

    /**
     * Reused only by onKillSwitchRequest to cancel every order on a root-level halt. Each use
     * overwrites all fields it sets.
     */
    private final MutableOrderMassCancelRequest massCancelRequest = new MutableOrderMassCancelRequest();
    /**
     * Single report reused across every position request. visitPosition sends the previous row
     * before overwriting it, and onPositionRequest sends the final row.
     */
    private final MutablePositionReport positionReport = new MutablePositionReport();
    /**
     * Shared by onPositionSnapshot, onKillSwitchRequest and onKillSwitchEvent. Each call re-parses
     * into it, so nested use would overwrite a parse still in progress.
     */
    private final ProjectionPathParser projectionPathParser = new ProjectionPathParser();
    /**
     * Held in a field so the same visitor instance is passed to every risk.visit call in
     * onPositionRequest.
     */
    private final BiConsumer<Position, PositionRequest> positionReportVisitor = this::visitPosition;

    /**
     * Created in the constructor and registered as a node event listener. It owns order state,
     * trading message enrichment and the per-order handlers below.
     */
    private final EmberOrderProcessor   orderProcessor;
    /**
     * Reused for every risk update. Its request id is cleared after each notification.
     */
    private final MutableRiskUpdateResponse riskUpdateResponse = new MutableRiskUpdateResponse();
    /**
     * Filled in chunks by visitRiskTableSnapshot. reuse() resets it after the final response.
     */
    private final MutableRiskTableSnapshotResponse riskTableResponse = new MutableRiskTableSnapshotResponse();
    /**
     * Single exception instance. The veto handler resets it with the breach details and throws it,
     * instead of creating a new exception each time.
     */
    private final RiskRuleBreachException breachSignal = new RiskRuleBreachException();

    /**
     * Defaults to this engine. Events the engine creates itself (rejects, discards, kill switches,
     * risk responses) and position resets are sent through it, so setSelfProxy can redirect them.
     */
    private Ember       selfProxy = this;

    /**
     * Null while running. onCloseSignal sets it, and a non-null value makes wantsToClose true and
     * lets doLast drive the shutdown work.
     */
    private volatile ShutdownHandler shutdownHandler;

    public EmberEngine(
            @Nullable   DXTickDB timebase, @Nullable PricingService pricingService,
            @Nullable TradingCalendarProvider calendarProvider,
            @Nonnull    RiskManagerFactory riskRulesFactory,
            @Nullable   ExtendedInstrumentInfoFactory<? extends EngineInstrumentInfo> instrumentInfoFactory,
                        CounterFactory counterFactory,
                        EpochClock clock,
            @Nonnull    OrderRequestValidator<RiskOrder> validator,
                        OrdersCacheSettings cacheSettings,
                        EmberEngineSettings engineSettings,
                        OrderRouter orderRouter,
                        InstrumentSnapshot instrumentSnapshot
    ) {
        // The superclass receives the engine id, clock, instrument data, pricing, calendar and
        // null destinations. It provides repository, timer, smd and leadership state used
        // throughout.
        super(EMBER_ID, "EMBER", clock, instrumentSnapshot, instrumentInfoFactory, pricingService, calendarProvider, engineSettings.getNullDestinations());

        // smd comes from the superclass constructor, so it is available here. The processor only
        // reads the engine's counters and services when requests and events arrive.
        this.orderProcessor = new EmberOrderProcessor(cacheSettings, engineSettings, validator, clock, smd);

        // Logging caps and the status-conversion flag are read once from settings. Later changes
        // to the settings object have no effect.
        this.maxNumberOfRequestErrorsToLog = engineSettings.getMaxRequestErrorsToLog();
        this.maxInactiveUnknownWarningsToLog = engineSettings.getMaxInactiveUnknownWarningsToLog();
        this.maxRiskVetosToLog = engineSettings.getMaxRiskVetosToLog();
        this.convertStatusToNormalEvents = engineSettings.isConvertStatusEventsToNormalEvents();
        this.orderRouter = orderRouter;

        // Every counter is created by name through the factory, except readinessCounter and the
        // per-service counters inside ServiceStatusTracker.
        this.orderCounter = counterFactory.newCounter("TotalOrders");
        this.tradeCounter = counterFactory.newCounter("TotalTrades");
        this.activeOrdersCounter = counterFactory.newCounter("ActiveOrders");
        this.rejectCounter = counterFactory.newCounter("Rejects");
        this.requestCounter = counterFactory.newCounter("Requests");
        this.requestRateCounter = counterFactory.newCounter("RequestRate");
        this.eventCounter = counterFactory.newCounter("Events");
        this.eventRateCounter = counterFactory.newCounter("EventRate");
        this.riskVetosCounter = counterFactory.newCounter("RiskVetos");
        this.inactiveOrderEventsCounter = counterFactory.newCounter("UnknownOrderEvents");
        this.exceptionCounter = counterFactory.newCounter("Errors");
        this.ordersPoolSizeCounter = counterFactory.newCounter("OrdersPoolSize");
        this.orderEntriesPoolSizeCounter = counterFactory.newCounter("OrderEntriesPoolSize");
        this.killSwitchCounter = counterFactory.newCounter("KillSwitch");
        this.roleCounter = counterFactory.newCounter("Role");
        this.heartbeatCounter = counterFactory.newCounter("Heartbeat");
        
        // Built before the registrations below, because the tracker itself is added as a node and
        // session listener.
        this.serviceStatusTracker = new ServiceStatusTracker(counterFactory);

        // Registration order sets the order in which onNodeStatusEvent forwards to these
        // listeners: the tracker comes before the order processor and any services added later.
        this.repository.addNodeEventListener(this.serviceStatusTracker); // monitor services status
        this.repository.addSessionEventListener(this.serviceStatusTracker); // monitor services status
        this.repository.addNodeEventListener(this.orderProcessor);

        // The context must exist before riskRulesFactory.create, since the risk manager keeps it
        // to reach the timer, clock, pricing, orders and timebase.
        this.riskContext = new EngineRiskManagerContext(timebase);
        this.risk = riskRulesFactory.create(riskContext);

        // Runs after risk is built because it inspects risk projections. An EmberConfigException
        // thrown here aborts construction.
        validateEngineServices();
    }

    /**
     * Rejects configurations where the validator allows a replace to change the trader or user
     * data while some risk projection is keyed by that field. The messages state that such
     * projections cannot coexist with modifiable fields.
     */
    private void validateEngineServices() {
        OrderRequestValidator validator = orderProcessor.getValidator();

        // Validate risk rules against order request validator
        if (validator.isTraderReplaceAllowed() && isRiskConfigured(ProjectionKey.Trader)) {
            throw new EmberConfigException("Inconsistent Order Validator or Risk configuration. " +
                    "Risk tables cannot include Trader projection, because order trader is allowed to be modified (in engine.validation.settings)");
        }
        if (validator.isUserDataReplaceAllowed() && isRiskConfigured(ProjectionKey.UserData)) {
            throw new EmberConfigException("Inconsistent Order Validator or Risk configuration. " +
                    "Risk tables cannot include UserData projection, because order user data is allowed ot be modified (in engine.validation.settings)");
        }
    }

    /**
     * Linear scan over the configured projections. It is true if any projection contains the key,
     * whether alone or combined with other keys.
     */
    private boolean isRiskConfigured(ProjectionKey projectionKey) {
        for (Projection projection : risk.getRiskProjections()) {
            if (projection.contains(projectionKey))
                return true;
        }
        return false;
    }

    /**
     * Adapter that gives risk rules access to engine services. Each getter reads the engine field
     * when called, so values that change on leadership, such as the halt handler, appear without
     * rebuilding the context.
     */
    private final class EngineRiskManagerContext implements RiskManagerContext, PositionResetRequestHandler {

        /**
         * May be null, because the engine constructor accepts a nullable timebase. getTimeBase
         * returns it unchanged.
         */
        private final DXTickDB timebase;

        private EngineRiskManagerContext(DXTickDB timebase) {
            this.timebase = timebase;
        }

        @Override
        public boolean            isLive() {
            // Live mode follows leadership, so risk rules see isLive flip when the node's role
            // changes.
            return EmberEngine.this.isLeader();
        }

        public Timer              getTimer() {
            return EmberEngine.this.timer;
        }

        @Override
        public EpochClock         getClock() {
            return EmberEngine.this.clock;
        }

        /**
         * Null until activateRiskRules runs on the first LEADER status.
         */
        public RiskObserver       getTradeHaltHandler() {
            return haltTradingOnRiskBreach;
        }

        public PricingService     getPricingService() {
            return EmberEngine.this.pricingService;
        }

        public SecurityMetadataProvider<? extends ExtendedInstrumentInfo> getSecurityMetadataProvider() {
            return smd;
        }

        /**
         * Delegates to the order processor's active-order iteration, with the visitor and cookie
         * passed through unchanged.
         */
        public <Cookie> boolean             iterateActiveOrders(BiPredicate<RiskOrder, Cookie> visitor, Cookie cookie) {
            return orderProcessor.iterateActiveOrders(visitor, cookie);
        }

        public TradingCalendarProvider getTradingCalendarProvider() {
            return tradingCalendarProvider;
        }

        public WritableTickDB     getTimeBase() {
            return timebase;
        }

        // PositionResetRequestHandler

        public void               onPositionResetRequest(PositionResetRequest request) {
            selfProxy.onPositionReset(request);
        }

        /**
         * Exposes every rule of the engine's risk manager to the given consumer.
         */
        public void              visit(@NotNull Consumer<RiskRule> consumer) {
            risk.visit(consumer);
        }
    }

    /**
     * Runs the superclass's final work first. During shutdown it adds the handler's work count, so
     * the caller sees the node as busy while shutdown progresses.
     */
    @Override
    public int doLast(int workDone) {
        int work = super.doLast(workDone);
        if (shutdownHandler != null)
            work += shutdownHandler.doWork();
        return work;
    }

    /**
     * True from the first onCloseSignal onward.
     */
    public boolean            wantsToClose() {
        return shutdownHandler != null;
    }

    /**
     * True only after onCloseSignal and once the shutdown handler itself reports ready.
     */
    public boolean            readyToClose() {
        return shutdownHandler != null && shutdownHandler.isReady();
    }

    /**
     * Idempotent: repeated signals keep the first handler, so shutdown progress is not reset.
     */
    public void               onCloseSignal() {
        if (shutdownHandler == null)
            shutdownHandler = new ShutdownHandler(repository);
    }

    /**
     * Incoming shutdown requests are only logged. Shutdown starts through onCloseSignal instead.
     */
    public void               onShutdownRequest(ShutdownRequest request) {
        LOG.info("Ignoring shutdown request");
    }

    /**
     * Responses arriving before onCloseSignal are dropped, because no handler exists yet to
     * collect them.
     */
    public void               onShutdownResponse(ShutdownResponse response) {
        if (shutdownHandler != null)
            shutdownHandler.onShutdownResponse(response);
    }

    /**
     * Replaces the target used for internally generated events and resets. It should be set before
     * traffic starts, since the processor reads it on each event.
     */
    public void setSelfProxy(Ember selfProxy) {
        this.selfProxy = selfProxy;
    }

    @Override
    protected final OrderMessageHandlerEx getOrderProcessor() {
        return orderProcessor;
    }

    /**
     * Only the leader cancels. Followers see the resulting cancel requests through replication.
     */
    @Override
    public void onMassCancelOrderRequest(OrderMassCancelRequest request) {
        if (isLeader())
            orderProcessor.handleMassCancelOrderRequest(request);
    }

    /**
     * Followers ignore mass status requests. handleMassStatusOrderRequest checks leadership again
     * itself.
     */
    @Override
    public void onMassOrderStatusRequest(OrderMassStatusRequest request) {
        if (isLeader())
            orderProcessor.handleMassStatusOrderRequest(request);
    }

    /**
     * Order matters here. The superclass opens first, then the repository services, then the risk
     * manager initializes, and finally the first counter publication is scheduled one interval
     * from now.
     */
    @Override
    public void               open() {
        super.open();

        OpenHelper.open(this.repository.getDisposableServices());
        this.risk.onInit();

        this.timer.schedule(clock.time() + COUNTERS_PUBLISH_INTERVAL, countersPublishTimer, null);
    }

    /**
     * Shutdown handler closes first. Every AsyncDisposable then gets signalToClose before any
     * service is closed, so asynchronous services can start stopping while others close. The
     * finally block clears readiness even if a close throws.
     */
    @Override
    public void               close() {
        try {
            CloseHelper.close(shutdownHandler);

            for (Disposable service : repository.getDisposableServices()) {
                if (service instanceof AsyncDisposable) {
                    ((AsyncDisposable) service).signalToClose();
                }
            }

            CloseHelper.close(repository.getDisposableServices());
        } finally {
            readinessCounter.setVolatile(0);
        }
    }

    /**
     * Reads 1 while this node is leader and has not been closed. It reads 0 before the first
     * LEADER event and after close.
     */
    public Counter getReadinessCounter() {
        return readinessCounter;
    }

    /**
     * Services must handle node events as well as be disposable, so the repository can both
     * forward role changes to them and close them.
     */
    public <T extends Disposable & NodeEventHandler> void addService(T service) {
        this.repository.addService(service);
    }

    public void               addCustomService(Service service) {
        this.repository.addCustomService(service);
    }

    public void               addMessageBusService(MessageBusService bus) {
        this.repository.addMessageBusService(bus);
    }

    public void               addDropCopy(DropCopy dropCopy) {
        this.repository.addDropCopy(dropCopy);
    }

    public void               addInstrumentService(InstrumentService service) {
        this.repository.addInstrumentUpdaterService(service);
    }

    /**
     * Registered with the status tracker before the repository, so the tracker knows the connector
     * before any of its session events are forwarded.
     */
    public void               addTradeConnector(TradeConnector connector) {
        this.serviceStatusTracker.addTradeConnector(connector);
        this.repository.addTradeConnector(connector);
    }

    public void               addTradeGateway(TradeGateway gateway) {
        this.repository.addTradeGateway(gateway);
    }

    /**
     * Associates a client id with a gateway in the repository, separately from addTradeGateway.
     */
    public void               addTradeGatewayClient(long clientId, TradeGateway gateway) {
        this.repository.addTradeGatewayClient(clientId, gateway);
    }

    public void               addMarketDataGateway(MarketDataGateway gateway) {
        this.repository.addMarketDataGateway(gateway);
    }

    public void               addEchoGateway(EchoGateway gateway) {
        this.repository.addEchoGateway(gateway);
    }

    /**
     * Like trade connectors, algorithms are tracked for status as well as registered. Requests
     * routed to them go through serviceStatusTracker.verify.
     */
    public void               addAlgorithm(Algorithm algorithm) {
        this.serviceStatusTracker.addAlgorithm(algorithm);
        this.repository.addAlgorithm(algorithm);
    }

    /**
     * Captures the old status before the superclass records the new one, so a BOOTSTRAP to LEADER
     * transition can be detected. The heartbeat and role counters update on every status event,
     * and the event is then forwarded to every registered node listener in registration order.
     */
    @Override
    public void               onNodeStatusEvent(NodeStatusEvent event) {
        NodeStatus previousStatus = getState();

        super.onNodeStatusEvent(event);

        NodeStatus nextStatus = event.getNodeStatus();

        heartbeatCounter.setOrdered(clock.time());
        EmberEngineRoleCounter.setValue(nextStatus, roleCounter);
        // Each LEADER event sets readiness and rebinds the live risk handlers. Only the first
        // transition out of BOOTSTRAP logs the startup message.
        if (nextStatus == NodeStatus.LEADER) {
            this.readinessCounter.setVolatile(1L);

            activateRiskRules();

            if (previousStatus == NodeStatus.BOOTSTRAP)
                LOG.info("Startup complete. Ember is ready to process new requests.");
        }

        ArrayList<NodeEventHandler> services = this.repository.getNodeEventListeners();
        for (int i = 0; i < services.size(); i++) {
            NodeEventHandler service = services.get(i);
            service.onNodeStatusEvent(event);
        }
    }

    /**
     * Until this runs, both observer fields are null. After it, new, cancel and replace requests
     * veto on breach, and order events halt trading on breach.
     */
    private void activateRiskRules() {
        // when in live mode, activate live-only risk handlers
        this.vetoOrderOnRiskBreach = this::vetoOrderOnRiskBreachHandler;
        this.haltTradingOnRiskBreach = this::haltTradingOnRiskBreachHandler;

        this.risk.onLive();
    }

    /**
     * Followers ignore session events. On the leader, every session listener is notified before
     * the order status sweep, which runs only when the session reports CONNECTED.
     */
    @Override
    public void               onSessionStatusEvent(SessionStatusEvent event) {
        if (!isLeader())
            return;

        ArrayList<SessionEventHandler> listeners = this.repository.getSessionEventListeners();
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            SessionEventHandler listener = listeners.get(i);
            listener.onSessionStatusEvent(event);
        }

        if (event.getStatus() == SessionStatus.CONNECTED)
            try {
                // Asks the reconnected session for the status of each order it holds. A source
                // that isn't registered throws UNKNOWN_DESTINATION, which is logged and then
                // rethrown.
                requestActiveOrderStatus(event.getSourceId());
            } catch (InvalidOrderException e) {
                if (e == InvalidOrderException.UNKNOWN_DESTINATION)
                    LOG.error("Session Event from unknown source \"%s\" (service/connector configuration error)").withAlphanumeric(event.getSourceId());

                throw e;
            }
    }

    /**
     * Runs only when the service registered for this id is a TradeConnector. The visitor returns
     * false for each order and sends one status request per active order whose destination equals
     * the connected source.
     */
    private void requestActiveOrderStatus(@Alphanumeric long sourceId) {
        OrderRequestHandler handler = repository.getOrderRequestService(sourceId);
        if (handler instanceof TradeConnector) {
            orderProcessor.iterateActiveOrders((order, cookie) -> {
                if (order.getDestinationId() == sourceId) {
                    OrderStatusRequest request = orderProcessor.makeStatusRequest(order);
                    handler.onOrderStatusRequest(request);
                }
                return false;
            }, null);
        }
    }

    /**
     * Reused by onPositionRequest to build the condition list for risk.visit from the request
     * fields.
     */
    private final RiskConditionSelectorHelper selectorHelper = new RiskConditionSelectorHelper();

    /**
     * Followers ignore position requests. The reply swaps the request's source and destination, so
     * a request from A to B yields a report from B to A. An unknown projection still produces one
     * final report, with found left false.
     */
    public void               onPositionRequest(final PositionRequest request) {
        if (!isLeader())
            return;

        positionReport.reuse();
        assert !positionReport.isFound();
        positionReport.setTimestamp(clock.time());
        positionReport.setRequestId(request.getRequestId());
        positionReport.setProjection(request.getProjection());

        positionReport.setSourceId(request.getDestinationId());
        positionReport.setDestinationId(request.getSourceId());

        try {
            Projection projection = risk.lookup(request.getProjection());
            if (projection != null) {
                // requester should always subscribe and route request using source
                if (!projection.contains(ProjectionKey.Source))
                    throw InvalidConditionException.INSTANCE;

                // auxiliary check
                if (request.hasSrc() && request.getSrc() != request.getSourceId())
                    throw InvalidConditionException.INSTANCE;

                ObjectArrayList<RiskCondition> selector = selectorHelper.makeSelector(projection, request);

                risk.visit(projection, selector, positionReportVisitor, request);
            }
        } catch (Exception e) {
            String error;
            if (e instanceof InvalidConditionException)
                error = "Bad query condition";
            else {
                LOG.error("Error processing position request: %s").with(e);
                error = e.getMessage();
            }
            positionReport.setErrorMessage(error);
        }

        positionReport.setLast(true);
        sendPositionReport();

    }

    /**
     * Delays each row by one visit. The first position only sets found, and each later position
     * first sends the report still holding the previous one. With three positions, rows 1 and 2 go
     * out during visits 2 and 3, and row 3 goes out from onPositionRequest with last set.
     */
    private void visitPosition(Position position, PositionRequest request) {
        ProjectionPath projectionPath = position.getProjectionPath();
        if (positionReport.isFound())
            sendPositionReport();
        else
            positionReport.setFound(true);

        // Clears the alphanumeric ids to Long.MIN_VALUE and the text fields to null before
        // applying path values, so a key missing from this path does not carry over the previous
        // row's value.
        positionReport.setSrc(Long.MIN_VALUE);
        positionReport.setDst(Long.MIN_VALUE);
        positionReport.setExchangeId(Long.MIN_VALUE);

        positionReport.setTrader(null);
        positionReport.setSymbol(null);
        positionReport.setAccount(null);
        positionReport.setUserData(null);

        int cnt = projectionPath.size();
        for (int i = 0; i < cnt; i++) {
            CharSequence value = projectionPath.getProjectionValue(i);
            switch (projectionPath.getProjectionKey(i)) {
                case Account:
                    positionReport.setAccount(value);
                    break;
                case Trader:
                    positionReport.setTrader(value);
                    break;
                case TraderGroup:
                    positionReport.setTraderGroup(value);
                    break;
                case UserData:
                    positionReport.setUserData(value);
                    break;
                case ModuleKey:
                    positionReport.setModuleKey(value);
                    break;
                case PortfolioKey:
                    positionReport.setPortfolioKey(value);
                    break;
                // Exchange, source and destination travel as alphanumeric longs, so their text
                // values go through AlphanumericCodec.encode. The other keys are copied as text.
                case Exchange:
                    positionReport.setExchangeId(AlphanumericCodec.encode(value));
                    break;
                case Source:
                    positionReport.setSrc(AlphanumericCodec.encode(value));
                    break;
                case Destination:
                    positionReport.setDst(AlphanumericCodec.encode(value));
                    break;
                // Symbol, currency and root-symbol projections all fill the report's symbol field,
                // since the report has only one field for them.
                case Symbol:
                case Currency:
                case RootSymbol:
                    positionReport.setSymbol(value);
                    break;
            }
        }

        // Position figures are copied last, after the path fields, from the position's current
        // size, cost, PnL, market value and commission.
        positionReport.setSize(position.getActualPositionSize());
        positionReport.setAverageCost(position.getAvgCost());
        positionReport.setRealizedPnL(position.getRealizedPnL());
        positionReport.setUnrealizedPnL(position.getUnrealizedPnL());
        positionReport.setMarketValue(position.getMarketValue());
        positionReport.setTotalCommission(position.getTotalCommission());

    }

    /**
     * Sends the shared report object to every registered position listener. Listeners receive the
     * same instance that the next row will overwrite.
     */
    private void sendPositionReport() {
        ArrayList<PositionEventHandler> listeners = this.repository.getPositionEventListeners();
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            PositionEventHandler listener = listeners.get(i);
            listener.onPositionReport(positionReport);
        }
    }

    /**
     * Applies an external position snapshot to the projection named by its path, either relative
     * or absolute according to the snapshot. Parse or adjust failures are only logged, so one bad
     * snapshot does not stop later ones.
     */
    public void               onPositionSnapshot(PositionSnapshot snapshot) {
        try {
            projectionPathParser.parse(snapshot.getProjectionPath(), risk::lookup);
            risk.adjustPosition(projectionPathParser,
                    snapshot.isRelative(),
                    snapshot.getSize(),
                    snapshot.getAverageCost(),
                    snapshot.getRealizedPnL()
            );
        } catch (Exception e) {
            LOG.error("Error updating position %s from snapshot: %s").with(snapshot.getProjectionPath()).with(e);
        }
    }

    /**
     * Only a full reset is supported. A non-empty projection raises an exception that is logged,
     * and no positions change. An empty or null projection resets from Projection.ROOT, daily or
     * not as the request says.
     */
    public void               onPositionReset(PositionResetRequest request) throws ServiceOverloadException {
        try {
            if (!CharSequenceUtil.isEmptyOrNull(request.getProjection()))
                throw new Exception("Projection-specific position reset is not yet supported");
            risk.resetPosition(Projection.ROOT, request.isDaily(), request.getTimestamp());
        } catch (Exception e) {
            LOG.error("Error resetting position %s from snapshot: %s").with(request.getProjection()).with(e);
        }
    }

    /**
     * Delegated entirely to the status tracker, which also checks orders in verify.
     */
    public void               onServiceKillSwitchRequest(ServiceKillSwitchRequest request) {
        serviceStatusTracker.onServiceKillSwitchRequest(request);
    }

    /**
     * A handler registered under the destination id gets the message alone. Otherwise it goes to
     * every binary listener.
     */
    public void               onBinaryMessage(BinaryMessage message) {
        long destination = message.getDestinationId();
        BinaryMessageHandler handler = repository.getBinaryMessageHandlerByName(destination);
        if (handler != null)
            handler.onBinaryMessage(message);
        else {
            ArrayList<BinaryMessageHandler> listeners = this.repository.getBinaryMessageListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                BinaryMessageHandler listener = listeners.get(i);
                listener.onBinaryMessage(message);
            }
        }
    }

    /**
     * Applies order requests and events to the order cache through FullOrderProcessorEx, and adds
     * routing, risk checks, counters and fan-out to sources, destinations and engine listeners.
     */
    private class EmberOrderProcessor extends FullOrderProcessorEx<RiskOrder> implements OrderMessageHandlerEx {
        private final EngineSecurityMetadataService smp;

        private EmberOrderProcessor(
                        OrdersCacheSettings cacheSettings,
                        EmberEngineSettings engineSettings,
                        OrderRequestValidator<RiskOrder> validator,
                        EpochClock clock,
                        EngineSecurityMetadataService smp) {
            // The message factory's id counter is seeded with the clock time at construction. The
            // max-remaining-quantity option is set on it right afterwards.
            super(RiskOrder::new, cacheSettings, validator, clock, new TradingMessages(new CharSeqCounter(clock.time())));
            this.smp = smp;
            this.tradingMessages.setUseMaxRemainingQuantity(engineSettings.isUseMaxRemainingQuantity());
        }

        /**
         * Returns the engine's current selfProxy at call time, so setSelfProxy takes effect for
         * later rejects and discards.
         */
        @Nonnull private OrderEventHandler  getSelfProxy() {
            return selfProxy;
        }

        /**
         * Counts the order as active before the superclass runs. It is decremented later when the
         * order reaches a final state, or right away on a duplicate order id.
         */
        @Override
        public void             onNewOrderRequest(OrderNewRequest request) {
            activeOrdersCounter.incrementOrdered();
            super.onNewOrderRequest(request);
        }

        /**
         * Order of steps: route, store destination, verify service status, resolve the handler,
         * set DMA, enrich, run risk, forward. A risk veto or status failure throws before the
         * destination is called, so a rejected order never reaches it. On non-leader nodes, the
         * enriched request is also replayed to the source if it is an Algorithm.
         */
        @Override
        protected void handleNewOrderRequest(OrderNewRequest request, RiskOrder order) {
            orderCounter.incrementOrdered();
            requestCounter.incrementOrdered();
            // trading
            long destinationId = orderRouter.getServiceId(request, order);

            order.setDestination(destinationId);

            serviceStatusTracker.verify(order);

            OrderRequestHandler orderDestination = repository.getOrderRequestService(destinationId);
            assert orderDestination != null : "unresolved destination";
            order.setDMA(repository.isDMA(destinationId));

            MutableOrderNewRequest req = tradingMessages.enrich(request, order);
            risk.onNewOrderRequest(order, req, vetoOrderOnRiskBreach);

            orderDestination.onNewOrderRequest(req);

            // backward propagation
            if (isBootstrapOrFollower()) {
                @Alphanumeric long orderSourceId = order.getSourceId();
                OrderEventHandler orderSource = getEventService(orderSourceId);
                if (orderSource instanceof Algorithm) {
                    ((Algorithm) orderSource).onNewOrderRequest(req);
                }
            }

        }

        /**
         * Runs during order placement. The instrument is set before the currency, because the
         * default currency comes from the instrument.
         */
        @Override
        protected void         initOrder(RiskOrder order, OrderNewRequest request) {
            // symbol based
            initializeOrderInstrument(order);
            initializeOrderCurrency(order);
        }

        /**
         * Skipped when there is no metadata service or the order has no symbol, leaving the
         * instrument unset.
         */
        private void                                       initializeOrderInstrument(RiskOrder order) {
            if (smp != null && !CharSequenceUtil.isEmptyOrNull(order.getSymbol()))
                order.setInstrument(smp.get(order.getSymbol()));
        }

        /**
         * Long.MIN_VALUE marks an unset currency. Only then is the instrument's default order
         * currency used, and only if an instrument was found.
         */
        private void                                       initializeOrderCurrency(RiskOrder order) {
            if (order.getCurrency() == Long.MIN_VALUE) {
                ExtendedInstrumentInfo instrumentInfo = order.getInstrument();
                if (instrumentInfo != null)
                    order.setCurrency(instrumentInfo.getDefaultOrderCurrency());
            }
        }

        /**
         * Warnings skip RequestRejectException and stop at the configured cap. A duplicate order
         * id undoes the active count and takes the superclass reject path plus engine listeners.
         * Any other error is sent as a reject through selfProxy, but only on the leader.
         */
        @Override
        protected void             handleNewOrderException(OrderNewRequest request, RiskOrder order, Throwable e, OrderRejectEvent rejectEvent) {

            // prevents log flush on every message
            if (!(e instanceof RequestRejectException) && maxNumberOfRequestErrorsToLog != 0) {
                if (exceptionCounter.increment() < maxNumberOfRequestErrorsToLog)
                    LOG.warn()
                       .append("New Order ").appendAlphanumeric(request.getSourceId()).append(':').append(request.getOrderId())
                            .append(" is rejected due to internal error: ").append(e).commit();
            }

            if (e == InvalidOrderException.DUPLICATE_ORDER_ID) {
                activeOrdersCounter.decrementOrdered();
                super.handleNewOrderException(request, order, e, rejectEvent);
                notifyEngineListeners(rejectEvent);
            } else if (isLeader()) {
                getSelfProxy().onOrderRejectEvent(rejectEvent);
            }

        }

        /**
         * Risk runs first with the veto observer, so a breach throws before enrichment and
         * forwarding. The destination was fixed when the order was created.
         */
        @Override
        protected void             handleCancelOrderRequest(OrderCancelRequest request, RiskOrder order) {
            requestCounter.incrementOrdered();
            risk.onCancelOrderRequest(order, request, vetoOrderOnRiskBreach);
            assert order.getDestinationId() != Long.MIN_VALUE;
            request = tradingMessages.enrich(request, order);
            OrderRequestHandler orderDestination = repository.getOrderRequestService(order.getDestinationId());
            orderDestination.onCancelOrderRequest(request);

            if (isBootstrapOrFollower()) {
                @Alphanumeric long orderSourceId = order.getSourceId();
                OrderEventHandler orderSource = getEventService(orderSourceId);
                if (orderSource instanceof Algorithm) {
                    ((Algorithm) orderSource).onCancelOrderRequest(request);
                }
            }
        }

        /**
         * UNKNOWN_ORDER_ID is marked REJECTED with reject code 11 and handled locally, including
         * engine listeners. Any other error is sent through selfProxy, on the leader only.
         */
        @Override
        protected void             handleCancelException(OrderCancelRequest request, RiskOrder order, Throwable e, MutableOrderCancelRejectEvent rejectEvent) {
            if (!(e instanceof RequestRejectException))
                if (exceptionCounter.increment() < maxNumberOfRequestErrorsToLog)
                    LOG.warn()
                       .append("Cancel request for order ").appendAlphanumeric(request.getSourceId()).append(':').append(request.getOrderId())
                       .append(" is rejected due to internal error: ").append(e).commit();

            if (e == InvalidOrderException.UNKNOWN_ORDER_ID) {
                rejectEvent.setOrderStatus(OrderStatus.REJECTED);
                rejectEvent.setLansarenRejectCode(11);
                super.handleCancelException(request, order, e, rejectEvent);
                notifyEngineListeners(rejectEvent);
            } else if (isLeader())
                    getSelfProxy().onOrderCancelRejectEvent(rejectEvent);
        }

        /**
         * A replace counts as a new order. It reuses the existing destination rather than routing
         * again, and passes the risk veto and status check before the destination sees it.
         */
        @Override
        protected void             handleReplaceOrderRequest(OrderReplaceRequest request, RiskOrder order) {
            orderCounter.incrementOrdered();
            requestCounter.incrementOrdered();
            risk.onReplaceOrderRequest(order, request, vetoOrderOnRiskBreach);

            long destinationId = order.getDestinationId();
            assert destinationId != Long.MIN_VALUE;

            serviceStatusTracker.verify(order);

            OrderRequestHandler orderDestination = repository.getOrderRequestService(destinationId);
            request = tradingMessages.enrich(request, order);
            orderDestination.onReplaceOrderRequest(request);

            if (isBootstrapOrFollower()) {
                @Alphanumeric long orderSourceId = order.getSourceId();
                OrderEventHandler orderSource = getEventService(orderSourceId);
                if (orderSource instanceof Algorithm) {
                    ((Algorithm) orderSource).onReplaceOrderRequest(request);

                }
            }
        }

        /**
         * Id-related failures are rejected locally as REJECTED with reject code 11. The superclass
         * receives a null order for them. Other errors are sent through selfProxy on the leader.
         */
        @Override
        protected void             handleReplaceOrderException(OrderReplaceRequest request, RiskOrder order,
                                                               Throwable e, MutableOrderReplaceRejectEvent rejectEvent)
        {
            if (!(e instanceof RequestRejectException))
                if (exceptionCounter.increment() < maxNumberOfRequestErrorsToLog)
                    LOG.warn()
                       .append("Order modification request ").appendAlphanumeric(request.getSourceId()).append(':').append(request.getOrderId())
                       .append(" is rejected due to internal error: ").append(e).commit();

            if (e == InvalidOrderException.DUPLICATE_MODIFY_ORDER_ID ||
                e == InvalidOrderException.UNKNOWN_ORDER_ID  || e == InvalidOrderException.MISSING_ORDER_ID ||
                e == InvalidOrderException.INVALID_ORIGINAL_ORDER_ID ||
                e == InvalidOrderException.DUPLICATE_ORDER_ID)
            {
                rejectEvent.setOrderStatus(OrderStatus.REJECTED);
                rejectEvent.setLansarenRejectCode(11);
                super.handleReplaceOrderException(request, null, e, rejectEvent);
                notifyEngineListeners(rejectEvent);
            } else if (isLeader())
                getSelfProxy().onOrderReplaceRejectEvent(rejectEvent);

        }

        /**
         * Builds a status event from the order, or from the request when the order is null. It is
         * sent to the order's source when known, otherwise to the requester.
         */
        @Override
        protected void             handleOrderStatusRequest(@Nullable RiskOrder order, OrderStatusRequest request) {
            requestCounter.incrementOrdered();
            MutableOrderStatusEvent event = tradingMessages.getOrderStatusEvent();
            orderProcessor.orderStatus(request, order, event);
            @Alphanumeric long orderSourceId = order != null ? getEventDestination(order) : request.getSourceId();
            getEventService(orderSourceId).onOrderStatusEvent(event);
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(MutableOrderStatusEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderStatusEvent(event);
            }
        }

        /**
         * Logs only internal errors, up to the cap, and always lets the superclass handle the
         * failure.
         */
        @Override
        protected void             handleOrderStatusRequestException(OrderStatusRequest request, RiskOrder order, Throwable e) {
            if (!(e instanceof RequestRejectException))
                if (exceptionCounter.increment() < maxNumberOfRequestErrorsToLog)
                    LOG.warn()
                       .append("Status request for order ").appendAlphanumeric(request.getSourceId()).append(':').append(request.getOrderId())
                       .append(" is rejected due to internal error: ").append(e).commit();
            super.handleOrderStatusRequestException(request, order, e);
        }

        /**
         * Counted on every node but acted on only by the leader. An active order gets a synthetic
         * CANCELED event, with source and destination swapped relative to the request, sent
         * through selfProxy. Unknown or inactive orders are ignored.
         */
        @Override
        public void                 onDiscardOrderRequest(OrderDiscardRequest request) {
            requestCounter.incrementOrdered();
            if (!isLeader())
                return;
            try {
                RiskOrder order = find(request.getSourceId(), request.getOrderId());
                if (order != null && order.isActive()) {
                    MutableOrderCancelEvent event = tradingMessages.getOrderCancelEvent();
                    event.setReason(request.getReason());
                    event.setSourceId(request.getDestinationId());
                    event.setDestinationId(request.getSourceId());
                    event.setOrderId(request.getOrderId());
                    event.setTimestamp(currentTime());
                    event.setRequestId(null);
                    event.setEventId(generateEventId());
                    event.setOrderStatus(OrderStatus.CANCELED);

                    getSelfProxy().onOrderCancelEvent(event);
                }
            } catch (Exception e) {
                LOG.warn()
                   .append("Discard request for order ").appendAlphanumeric(request.getSourceId()).append(':').append(request.getOrderId())
                   .append(" is rejected due to internal error: ").append(e).commit();
            }
        }

        /**
         * Every order in the list must route to one destination: the list's own if it is preset,
         * otherwise the first order's route. After the first failure, later orders are still
         * placed, but status, destination and risk checks stop. On failure, each order is
         * rejected: the failing one with its own error, and the rest with LIST_ORDERS_REJECT. For
         * example, if order 1 of 0..2 fails, orders 0 and 2 get LIST_ORDERS_REJECT.
         */
        @Override
        public void onOrderListRequest(OrderListRequest listRequest) {
            if (listRequest.hasOrders()) {
                long destinationId = listRequest.getDestinationId();
                Throwable error = null;
                int errorIndex = 0;
                ObjectList<OrderNewRequest> orders = listRequest.getOrders();
                int cnt = orders.size();
                for (int i = 0; i < cnt; i++) {
                    OrderNewRequest request = orders.get(i);
                    RiskOrder order = null;
                    try {
                        activeOrdersCounter.incrementOrdered();
                        orderCounter.incrementOrdered();
                        requestCounter.incrementOrdered();
                        order = placeOrder(request);

                        if (destinationId == Long.MIN_VALUE)
                            destinationId = orderRouter.getServiceId(request, order);
                        else
                            // "Attempt to send list of orders to different destinations %s <> %s"
                            if (orderRouter.getServiceId(request, order) != destinationId)
                                throw InvalidOrderException.LIST_ORDERS_DIFFERENT_DESTINATION;

                        order.setDestination(destinationId);
                        order.setDMA(repository.isDMA(destinationId));

                        if (error == null) {
                            serviceStatusTracker.verify(order);
                            repository.getOrderRequestService(destinationId); // throws for an unknown destination
                            risk.onNewOrderRequest(order, request, vetoOrderOnRiskBreach);
                        }
                    } catch (Throwable e) {
                        if (error == null) {
                            error = e;
                            errorIndex = i;
                        }
                    }
                }

                // The list is forwarded as one message, only after every order passed the checks.
                if (error == null) {
                    OrderRequestHandler orderDestination = repository.getOrderRequestService(destinationId);
                    assert orderDestination != null : "unresolved destination";
                    orderDestination.onOrderListRequest(listRequest);
                } else {
                    for (int i = 0; i < cnt; i++) {
                        OrderNewRequest request = orders.get(i);
                        Throwable e = (i == errorIndex ? error : InvalidOrderException.LIST_ORDERS_REJECT);
                        handleNewOrderException(request, null, e, prepareOrderSubmitReject(request, e, tradingMessages.getOrderRejectEvent()));
                    }
                }

            }
        }

        /**
         * Event errors share exceptionCounter with request errors. Past the cap, the superclass
         * handling is skipped.
         */
        @Override
        protected void             handleEventException(OrderEvent event, Exception e) {
            if (exceptionCounter.increment() < maxNumberOfRequestErrorsToLog)
                super.handleEventException(event, e);
        }

        /**
         * Resolves the handler that receives events for the given id, which is the order's source
         * in the event paths below.
         */
        protected OrderEventHandler getEventService(long destinationId) {
            return repository.getOrderEventService(destinationId);
        }

        /**
         * Resolves the destination-side handler that mirrors events on non-leader nodes. It may be
         * null, so callers check before calling it.
         */
        private OrderEventHandler getOrderEventBackwardService(@Alphanumeric  long serviceId) {
            return repository.getOrderEventBackwardService(serviceId);
        }

        /**
         * Shared shape for accepted events: count, capture the previous state, let the superclass
         * apply the event, and only if it was applied, enrich it for the order's source and
         * notify. A false return means nothing was sent.
         */
        @Override
        public boolean             onOrderPendingNew(RiskOrder order, OrderPendingNewEvent event) {
            eventCounter.incrementOrdered();
            OrderState previousState = order.getState();
            if (super.onOrderPendingNew(order, event)) {
                @Alphanumeric   long destination = getEventDestination(order);
                event = tradingMessages.enrich(event, order, destination);
                notifyPendingNew(order, event, destination, previousState);
                return true;
            }
            return false;
        }

        /**
         * Notification order: risk sees the event with the previous state, then the order source,
         * then the destination-side backward service on non-leader nodes, then engine listeners.
         */
        private void notifyPendingNew(RiskOrder order, OrderPendingNewEvent event, @Alphanumeric long destination, OrderState previousState) {
            risk.onOrderEvent(order, event, previousState, haltTradingOnRiskBreach);
            getEventService(destination).onOrderPendingNewEvent(event);
            if (isBootstrapOrFollower()) {
                OrderEventHandler orderDestination = getOrderEventBackwardService(order.getDestinationId());
                if (orderDestination != null)
                    orderDestination.onOrderPendingNewEvent(event);
            }
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(OrderPendingNewEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderPendingNewEvent(event);
            }
        }

        @Override
        public boolean             onOrderNew(RiskOrder order, OrderNewEvent event) {
            eventCounter.incrementOrdered();
            OrderState previousState = order.getState();
            if (super.onOrderNew(order, event)) {
                @Alphanumeric   long destination = getEventDestination(order);
                event = tradingMessages.enrich(event, order, destination);
                notifyNew(order, event, destination, previousState);
                return true;
            }
            return false;
        }

        private void notifyNew(RiskOrder order, OrderNewEvent event, @Alphanumeric long destination, OrderState previousState) {
            risk.onOrderEvent(order, event, previousState, haltTradingOnRiskBreach);
            getEventService(destination).onOrderNewEvent(event);
            if (isBootstrapOrFollower()) {
                OrderEventHandler orderDestination = getOrderEventBackwardService(order.getDestinationId());
                if (orderDestination != null)
                    orderDestination.onOrderNewEvent(event);
            }
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(OrderNewEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderNewEvent(event);
            }
        }

        /**
         * Reject events take the active count down only when the order moves from a non-final to a
         * final state, so a repeated reject does not decrement twice.
         */
        @Override
        public boolean             onOrderReject(RiskOrder order, OrderRejectEvent event) {
            eventCounter.incrementOrdered();
            OrderState previousState = order.getState();
            if (super.onOrderReject(order, event)) {
                if (order.getState().isFinal() && !previousState.isFinal())
                    activeOrdersCounter.decrementOrdered();
                rejectCounter.incrementOrdered();
                @Alphanumeric   long destination = getEventDestination(order);
                event = tradingMessages.enrich(event, order, destination);
                notifyReject(order, event, destination, previousState);
                return true;
            }

            return false;
        }

        private void notifyReject(RiskOrder order, OrderRejectEvent event, @Alphanumeric long destination, OrderState previousState) {
            risk.onOrderEvent(order, event, previousState, haltTradingOnRiskBreach);
            getEventService(destination).onOrderRejectEvent(event);
            if (isBootstrapOrFollower()) {
                OrderEventHandler orderDestination = getOrderEventBackwardService(order.getDestinationId());
                if (orderDestination != null)
                    orderDestination.onOrderRejectEvent(event);
            }
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(OrderRejectEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderRejectEvent(event);
            }
        }

        @Override
        public boolean             onOrderPendingCancel(RiskOrder order, OrderPendingCancelEvent event) {
            eventCounter.incrementOrdered();
            OrderState previousState = order.getState();
            if (super.onOrderPendingCancel(order, event)) {
                @Alphanumeric   long destination = getEventDestination(order);
                event = tradingMessages.enrich(event, order, destination);
                notifyPendingCancel(order, event, destination, previousState);
                return true;
            }

            return false;
        }

        private void notifyPendingCancel(RiskOrder order, OrderPendingCancelEvent event, @Alphanumeric long destination, OrderState previousState) {
            risk.onOrderEvent(order, event, previousState, haltTradingOnRiskBreach);
            getEventService(destination).onOrderPendingCancelEvent(event);
            if (isBootstrapOrFollower()) {
                OrderEventHandler orderDestination = getOrderEventBackwardService(order.getDestinationId());
                if (orderDestination != null)
                    orderDestination.onOrderPendingCancelEvent(event);
            }
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(OrderPendingCancelEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderPendingCancelEvent(event);
            }
        }

        /**
         * Decrements the active count on the first move into a final state, before listeners are
         * notified.
         */
        @Override
        public boolean             onOrderCancel(RiskOrder order, OrderCancelEvent event) {
            eventCounter.incrementOrdered();
            OrderState previousState = order.getState();
            if (super.onOrderCancel(order, event)) {
                if (order.getState().isFinal() && !previousState.isFinal())
                    activeOrdersCounter.decrementOrdered();
                @Alphanumeric   long destination = getEventDestination(order);
                event = tradingMessages.enrich(event, order, destination);
                notifyCancel(order, event, destination, previousState);
                return true;
            }
            return false;
        }

        private void notifyCancel(RiskOrder order, OrderCancelEvent event, @Alphanumeric long destination, OrderState previousState) {
            risk.onOrderEvent(order, event, previousState, haltTradingOnRiskBreach);
            getEventService(destination).onOrderCancelEvent(event);
            if (isBootstrapOrFollower()) {
                OrderEventHandler orderDestination = getOrderEventBackwardService(order.getDestinationId());
                if (orderDestination != null)
                    orderDestination.onOrderCancelEvent(event);
            }
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(OrderCancelEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderCancelEvent(event);
            }
        }

        /**
         * Final, so subclasses cannot skip the reject counting done here.
         */
        @Override
        public final boolean             onOrderCancelReject(RiskOrder order, OrderCancelRejectEvent event) {
            eventCounter.incrementOrdered();
            OrderState previousState = order.getState();
            if (super.onOrderCancelReject(order, event)) {
                rejectCounter.incrementOrdered();
                @Alphanumeric   long destination = getEventDestination(order);
                event = tradingMessages.enrich(event, order, destination);
                notifyCancelReject(order, event, destination, previousState);
                return true;
            }
            return false;
        }

        private void notifyCancelReject(RiskOrder order, OrderCancelRejectEvent event, @Alphanumeric long destination, OrderState previousState) {
            risk.onOrderEvent(order, event, previousState, haltTradingOnRiskBreach);
            getEventService(destination).onOrderCancelRejectEvent(event);
            if (isBootstrapOrFollower()) {
                OrderEventHandler orderDestination = getOrderEventBackwardService(order.getDestinationId());
                if (orderDestination != null)
                    orderDestination.onOrderCancelRejectEvent(event);
            }
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(OrderCancelRejectEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderCancelRejectEvent(event);
            }
        }

        @Override
        public boolean             onOrderPendingReplace(RiskOrder order, OrderPendingReplaceEvent event) {
            eventCounter.incrementOrdered();
            OrderState previousState = order.getState();
            if (super.onOrderPendingReplace(order, event)) {
                @Alphanumeric   long destination = getEventDestination(order);
                event = tradingMessages.enrich(event, order, destination);
                notifyPendingReplace(order, event, destination, previousState);
                return true;
            }
            return false;
        }

        private void notifyPendingReplace(RiskOrder order, OrderPendingReplaceEvent event, @Alphanumeric long destination, OrderState previousState) {
            risk.onOrderEvent(order, event, previousState, haltTradingOnRiskBreach);
            getEventService(destination).onOrderPendingReplaceEvent(event);
            if (isBootstrapOrFollower()) {
                OrderEventHandler orderDestination = getOrderEventBackwardService(order.getDestinationId());
                if (orderDestination != null)
                    orderDestination.onOrderPendingReplaceEvent(event);
            }
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(OrderPendingReplaceEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderPendingReplaceEvent(event);
            }
        }

        @Override
        public boolean             onOrderReplace(RiskOrder order, OrderReplaceEvent event) {
            eventCounter.incrementOrdered();
            OrderState previousState = order.getState();
            if (super.onOrderReplace(order, event)) {
                @Alphanumeric   long destination = getEventDestination(order);
                event = tradingMessages.enrich(event, order, destination);
                notifyReplace(order, event, destination, previousState);
                return true;
            }
            return false;
        }

        private void notifyReplace(RiskOrder order, OrderReplaceEvent event, @Alphanumeric long destination, OrderState previousState) {
            risk.onOrderEvent(order, event, previousState, haltTradingOnRiskBreach);
            getEventService(destination).onOrderReplaceEvent(event);
            if (isBootstrapOrFollower()) {
                OrderEventHandler orderDestination = getOrderEventBackwardService(order.getDestinationId());
                if (orderDestination != null)
                    orderDestination.onOrderReplaceEvent(event);
            }
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(OrderReplaceEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderReplaceEvent(event);
            }
        }

        /**
         * Replace rejects are counted here, before the order lookup, so onOrderReplaceReject does
         * not count them again.
         */
        @Override
        public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
            eventCounter.incrementOrdered();
            rejectCounter.incrementOrdered();
            super.onOrderReplaceRejectEvent(event);
        }

        @Override
        public boolean             onOrderReplaceReject(RiskOrder order, OrderReplaceRejectEvent event) {
            OrderState previousState = order.getState();
            if (super.onOrderReplaceReject(order, event)) {
                @Alphanumeric   long destination = getEventDestination(order);
                event = tradingMessages.enrich(event, order, destination);
                notifyReplaceReject(order, event, destination, previousState);
                return true;
            }
            return false;
        }

        private void notifyReplaceReject(RiskOrder order, OrderReplaceRejectEvent event, @Alphanumeric long destination, OrderState previousState) {
            risk.onOrderEvent(order, event, previousState, haltTradingOnRiskBreach);
            getEventService(destination).onOrderReplaceRejectEvent(event);
            if (isBootstrapOrFollower()) {
                OrderEventHandler orderDestination = getOrderEventBackwardService(order.getDestinationId());
                if (orderDestination != null)
                    orderDestination.onOrderReplaceRejectEvent(event);
            }
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(OrderReplaceRejectEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderReplaceRejectEvent(event);
            }
        }

        /**
         * Trades and events are counted here, before the order lookup, so onTradeReport does not
         * count them again.
         */
        @Override
        public void             onOrderTradeReportEvent(OrderTradeReportEvent event) {
            eventCounter.incrementOrdered();
            tradeCounter.incrementOrdered();
            super.onOrderTradeReportEvent(event);
        }

        /**
         * Captures the executed totals before the superclass applies the trade, so that fills
         * reported without quantity or price can be rebuilt from the differences.
         */
        @Override
        public boolean             onTradeReport(RiskOrder order, OrderTradeReportEvent event) {
            OrderState previousState = order.getState();
            long previousTotalQuantity = order.getTotalExecutedQuantity();
            long previousTotalValue = order.getTotalExecutedValue();
            long previousTotalCommission = order.getTotalCommission();

            if (super.onTradeReport(order, event)) {
                @Alphanumeric   long destination = getEventDestination(order);
                event = tradingMessages.enrich(event, order, destination);
                // Missing trade fields are derived from total deltas. If the totals go from 100
                // qty / 5000 value to 150 / 7600, the trade is 50 at 2600/50 = 52. Commission is
                // the change in total commission.
                if (!event.hasTradeQuantity() || !event.hasTradePrice()) {
                    MutableOrderTradeReportEvent e = (MutableOrderTradeReportEvent) event;
                    e.setTradeQuantity(Decimal64Utils.subtract(order.getTotalExecutedQuantity(), previousTotalQuantity));
                    e.setTradePrice(Decimal64Utils.divide(Decimal64Utils.subtract(order.getTotalExecutedValue(), previousTotalValue), e.getTradeQuantity()));
                    e.setCommission(Decimal64Utils.subtract(order.getTotalCommission(), previousTotalCommission));
                }

                notifyTradeReport(order, event, destination, previousState);
                // When a trade also ends the order, the active count drops. If the end state is
                // CANCELLED, a cancel event is synthesized from the trade and sent after the trade
                // report.
                if (order.getState().isFinal() && !previousState.isFinal()) {
                    activeOrdersCounter.decrementOrdered();
                    if (order.getState() == OrderState.CANCELLED) {
                        MutableOrderCancelEvent e = tradingMessages.enrichAsCancelEvent(event, order, destination);
                        notifyCancel(order, e, destination, previousState);
                    }
                }
                return true;
            }
            return false;
        }

        private void notifyTradeReport(RiskOrder order, OrderTradeReportEvent event, @Alphanumeric long destination, OrderState previousState) {
            risk.onOrderEvent(order, event, previousState, haltTradingOnRiskBreach);
            getEventService(destination).onOrderTradeReportEvent(event);
            if (isBootstrapOrFollower()) {
                OrderEventHandler orderDestination = getOrderEventBackwardService(order.getDestinationId());
                if (orderDestination != null)
                    orderDestination.onOrderTradeReportEvent(event);
            }
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(OrderTradeReportEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderTradeReportEvent(event);
            }
        }

        /**
         * Notifies first and then adjusts the active count on a move into a final state.
         */
        @Override
        public boolean             onTradeCancel(RiskOrder order, OrderTradeCancelEvent event) {
            eventCounter.incrementOrdered();
            OrderState previousState = order.getState();
            if (super.onTradeCancel(order, event)) {
                @Alphanumeric   long destination = getEventDestination(order);
                event = tradingMessages.enrich(event, order, destination);
                notifyTradeCancel(order, event, destination, previousState);
                if (order.getState().isFinal() && !previousState.isFinal())
                    activeOrdersCounter.decrementOrdered();
                return true;
            }
            return false;
        }

        private void notifyTradeCancel(RiskOrder order, OrderTradeCancelEvent event, @Alphanumeric long destination, OrderState previousState) {
            risk.onOrderEvent(order, event, previousState, haltTradingOnRiskBreach);
            getEventService(destination).onOrderTradeCancelEvent(event);
            if (isBootstrapOrFollower()) {
                OrderEventHandler orderDestination = getOrderEventBackwardService(order.getDestinationId());
                if (orderDestination != null)
                    orderDestination.onOrderTradeCancelEvent(event);
            }
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(OrderTradeCancelEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderTradeCancelEvent(event);
            }
        }

        @Override
        public boolean             onTradeCorrect(RiskOrder order, OrderTradeCorrectEvent event) {
            eventCounter.incrementOrdered();
            OrderState previousState = order.getState();
            if (super.onTradeCorrect(order, event)) {
                @Alphanumeric   long destination = getEventDestination(order);
                event = tradingMessages.enrich(event, order, destination);
                notifyTradeCorrect(order, event, destination, previousState);
                if (order.getState().isFinal() && !previousState.isFinal())
                    activeOrdersCounter.decrementOrdered();
                return true;
            }
            return false;
        }

        private void notifyTradeCorrect(RiskOrder order, OrderTradeCorrectEvent event, @Alphanumeric long destination, OrderState previousState) {
            risk.onOrderEvent(order, event, previousState, haltTradingOnRiskBreach);
            getEventService(destination).onOrderTradeCorrectEvent(event);
            if (isBootstrapOrFollower()) {
                OrderEventHandler orderDestination = getOrderEventBackwardService(order.getDestinationId());
                if (orderDestination != null)
                    orderDestination.onOrderTradeCorrectEvent(event);
            }
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(OrderTradeCorrectEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderTradeCorrectEvent(event);
            }
        }

        /**
         * Executed quantity and value are taken before the superclass applies the status, so the
         * conversion path can report any fill in between.
         */
        @Override
        protected boolean onOrderStatus(RiskOrder order, OrderStatusEvent event) {
            eventCounter.incrementOrdered();
            OrderState previousState = order.getState();
            @Decimal long prevTotalQuantity = order.getTotalExecutedQuantity();
            @Decimal long prevTotalValue = order.getTotalExecutedValue();

            if (super.onOrderStatus(order, event)) {
                @Alphanumeric   long destination = getEventDestination(order);
                if (convertStatusToNormalEvents)
                    reportStatusChangeEvents(order, event, previousState, prevTotalQuantity, prevTotalValue);
                else
                    reportOrderStatus(order, event, destination, previousState);

                if (order.getState().isFinal() && !previousState.isFinal())
                    activeOrdersCounter.decrementOrdered();
                return true;
            }
            return false;
        }

        /**
         * Translates one status event into the notifications its changes imply. A quantity change
         * produces a trade report first, priced as the value delta over the quantity delta. The
         * state change then picks new, ack, reject or cancel. When a fill happened, the open or
         * ack notice is dropped. For example, ACKNOWLEDGED to OPEN with a fill yields only a trade
         * report.
         */
        private void reportStatusChangeEvents(RiskOrder order, OrderStatusEvent event, OrderState previousState, @Decimal long prevTotalQuantity, @Decimal long prevTotalValue) {
            @Alphanumeric   long destination = getEventDestination(order);
            boolean reportTrade = !Decimal64Utils.isEqual(order.getTotalExecutedQuantity(), prevTotalQuantity);
            if (reportTrade) {
                MutableOrderTradeReportEvent e = tradingMessages.enrichAsTradeReport(event, order, destination);
                e.setTradeQuantity(Decimal64Utils.subtract(order.getTotalExecutedQuantity(), prevTotalQuantity));
                e.setTradePrice(Decimal64Utils.divide(Decimal64Utils.subtract(order.getTotalExecutedValue(), prevTotalValue), e.getTradeQuantity()));
                notifyTradeReport(order, e, destination, previousState);
            }

            boolean produceWarning = false;
            // Only changed states produce a state notification. OPEN back to pending, or any
            // change out of REJECTED or CANCELLED, is logged as a warning and sends no
            // notification.
            if (previousState != order.getState()) {
                switch (previousState) {
                    case UNACKNOWLEDGED:
                    case ACKNOWLEDGED:
                        switch (order.getState()) {
                            case OPEN:
                                if (!reportTrade)
                                    notifyNew(order, tradingMessages.enrichAsOpenEvent(event, order, destination), destination, previousState);
                                break;
                            case ACKNOWLEDGED:
                                if (!reportTrade)
                                    notifyPendingNew(order, tradingMessages.enrichAsAckEvent(event, order, destination), destination, previousState);
                                break;
                            case REJECTED:
                                assert !reportTrade; // previous state already terminal?
                                notifyReject(order, tradingMessages.enrichAsRejectEvent(event, order, destination), destination, previousState);
                                break;
                            case CANCELLED:
                                notifyCancel(order, tradingMessages.enrichAsCancelEvent(event, order, destination), destination, previousState);
                                break;
                            default:
                                break;
                        }
                        break;
                    case OPEN:
                        switch (order.getState()) {
                            case ACKNOWLEDGED:
                            case UNACKNOWLEDGED:
                                // ERROR : Order event reports strange transition from OPEN to UNACKNOWLEDGED state
                                produceWarning = true;
                                break;
                            case REJECTED:
                                assert !reportTrade; // previous state already terminal?
                                notifyReject(order, tradingMessages.enrichAsRejectEvent(event, order, destination), destination, previousState);
                                break;
                            case CANCELLED:
                                notifyCancel(order, tradingMessages.enrichAsCancelEvent(event, order, destination), destination, previousState);
                                break;
                            default:
                                break;
                        }
                        break;
                    case OPEN_PARTIALLY_FILLED:
                        switch (order.getState()) {
                            case CANCELLED:
                                notifyCancel(order, tradingMessages.enrichAsCancelEvent(event, order, destination), destination, previousState);
                                break;
                            default:
                                break;
                        }
                        break;
                    case REJECTED:
                    case CANCELLED:
                        // ERROR : Order event reports strange transition from <PREV_STATE> to UNACKNOWLEDGED state
                        produceWarning = true;
                        break;
                    default:
                        break;
                }
            }
            if (produceWarning)
                LOG.warn("Order %s state event reports strange transition from %s to %s state").
                        with(order).with(previousState).with(order.getState());
        }

        /**
         * Forwards the status event unchanged in kind, using the same notification order as the
         * other event types.
         */
        private void reportOrderStatus(RiskOrder order, OrderStatusEvent event, @Alphanumeric long destination, OrderState previousState) {
            event = tradingMessages.enrich(event, order, destination);
            risk.onOrderEvent(order, event, previousState, haltTradingOnRiskBreach);
            getEventService(destination).onOrderStatusEvent(event);
            if (isBootstrapOrFollower()) {
                OrderEventHandler orderDestination = getOrderEventBackwardService(order.getDestinationId());
                if (orderDestination != null)
                    orderDestination.onOrderStatusEvent(event);
            }
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(OrderStatusEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderStatusEvent(event);
            }
        }

        /**
         * Events always go back to the order's source, whichever service reported them.
         */
        @Alphanumeric
        private long getEventDestination(RiskOrder order) {
            return order.getSourceId();
        }

        /**
         * Counted on every call, but only the leader cancels. A failure during iteration is
         * logged, and the remaining orders are not retried.
         */
        void handleMassCancelOrderRequest(OrderMassCancelRequest request) {
            requestCounter.incrementOrdered();
            if (isLeader()) {
                LOG.info("Mass Cancelling orders source:%s, destination:%s, cause:%s").
                        withAlphanumeric(request.getSourceId()).withAlphanumeric(request.getDestinationId()).with(request.getReason());
                try {
                    iterateActiveOrders(massCancelCallback, request);
                } catch (Exception e) {
                    LOG.warn("Mass cancel for source:%s, destination:%s failed:%s").
                            withAlphanumeric(request.getSourceId()).withAlphanumeric(request.getDestinationId()).with(e);
                }
            }
        }

        private final BiPredicate<RiskOrder, OrderMassCancelRequest> massCancelCallback = this::massCancelOrderCallback;

        /**
         * An active order is skipped when a SOURCE-type request names another source, or when the
         * request names a different destination. With cancel type ALL, the source is not checked.
         * Each remaining order gets a cancel built from its own ids and the request's reason,
         * which goes through the normal cancel path, including risk and enrichment.
         */
        private boolean massCancelOrderCallback(RiskOrder order, OrderMassCancelRequest request) {
            if (request.hasSourceId() && request.getCancelType() == MassCancelType.SOURCE && request.getSourceId() != order.getSourceId())
                ;
            else
            if (request.hasDestinationId() && request.getDestinationId() != order.getDestinationId())
                ;
            else {
                MutableOrderCancelRequest cancelRequest = tradingMessages.getCancelOrderRequest();
                cancelRequest.setSourceId(order.getSourceId());
                cancelRequest.setDestinationId(order.getDestinationId());
                cancelRequest.setOrderId(order.getOrderId());
                cancelRequest.setReason(request.getReason());
                cancelRequest.setRequestId(request.getRequestId());
                cancelRequest.setTraderId(order.getTrader());
                cancelRequest.setTimestamp(request.getTimestamp());
                handleCancelOrderRequest(cancelRequest, order);
            }
            return false;
        }

        /**
         * Builds a status request for the order through the trading message factory, so the
         * destination sees its ids.
         */
        OrderStatusRequest makeStatusRequest(RiskOrder order) {
            return tradingMessages.enrichOrderStatusRequest(order);
        }

        /**
         * The pending event in orderStatusEvent is sent one match late, so the final one can carry
         * lastReport. With two matches, the first goes out with lastReport false during the second
         * visit, and the second goes out here with lastReport true. With no match, one
         * unknown-status event is sent. The finally block always clears the field for the next
         * request.
         */
        void handleMassStatusOrderRequest(OrderMassStatusRequest request) {
            if (isLeader()) {
                requestCounter.incrementOrdered();
                try {
                    assert orderStatusEvent == null; // detect possible reentry or iteration
                    iterateActiveOrders(request.getSourceId(), massStatusCallback, request);
                    if (orderStatusEvent == null) {
                        orderStatusEvent = tradingMessages.getOrderStatusEvent();
                        orderMassStatusUnknown(request, orderStatusEvent);
                    }
                    orderStatusEvent.setLastReport(true);
                    reportOrderStatusEvent(request.getSourceId());
                } catch (Exception e) {
                    LOG.warn("Mass status for source:%s, destination:%s failed:%s").
                            withAlphanumeric(request.getSourceId()).withAlphanumeric(request.getDestinationId()).with(e);
                } finally {
                    orderStatusEvent = null;
                }
            }
        }

        /**
         * Cached so the same predicate instance is passed to every iteration.
         */
        private final BiPredicate<RiskOrder, OrderMassStatusRequest> massStatusCallback = this::massStatusOrderCallback;
        /**
         * Holds the status event not yet sent during a mass status sweep. It is null outside
         * handleMassStatusOrderRequest.
         */
        private MutableOrderStatusEvent    orderStatusEvent;

        /**
         * The cache is searched by source, so only exchange, trader, account and symbol are
         * filtered here, and each is applied only if the request sets it.
         */
        private boolean massStatusOrderCallback(RiskOrder order, OrderMassStatusRequest request) {
            assert request.getSourceId() == order.getSourceId(); // parameter for cache search
            if (request.hasExchangeId() && request.getExchangeId() != order.getExchangeId())
                ;
            else
            if (request.hasTraderId() && !CharSequenceUtil.equals(request.getTraderId(), order.getTrader()))
                ;
            else
            if (request.hasAccount() && !CharSequenceUtil.equals(request.getAccount(), order.getAccount()))
                ;
            else
            if (request.hasSymbol() && !CharSequenceUtil.equals(request.getSymbol(), order.getSymbol()))
                ;
            else {
                // send early
                if (orderStatusEvent != null) {
                    orderStatusEvent.setLastReport(false);
                    reportOrderStatusEvent(request.getSourceId());
                } else
                    orderStatusEvent = tradingMessages.getOrderStatusEvent();

                orderStatusKnown(request, order.getOrderId(), order, orderStatusEvent);
            }

            return false;
        }

        /**
         * Sends the pending event to the requesting service first, then to engine listeners.
         */
        private void reportOrderStatusEvent(@Alphanumeric long serviceId) {
            assert orderStatusEvent != null;
            getEventService(serviceId).onOrderStatusEvent(orderStatusEvent);
            notifyEngineListeners(orderStatusEvent);
        }

        /**
         * The counter is not incremented when the cap is zero. Otherwise warnings stop once the
         * counter reaches the cap.
         */
        @Override
        protected void   ignoreInactiveOrderEvent(OrderEvent event) {
            if (maxInactiveUnknownWarningsToLog != 0 && inactiveOrderEventsCounter.increment() < maxInactiveUnknownWarningsToLog)
                super.ignoreInactiveOrderEvent(event);
        }

        /**
         * Restatements skip risk and counters. They are only enriched and fanned out to the
         * source, backward service and engine listeners.
         */
        @Override
        public void onOrderRestated(RiskOrder order, OrderRestateEvent event) {
            super.onOrderRestated(order, event);

            @Alphanumeric long destination = getEventDestination(order);
            event = tradingMessages.enrich(event, order, destination);
            notifyRestated(order, event, destination);
        }

        private void notifyRestated(RiskOrder order, OrderRestateEvent event, @Alphanumeric long destination) {
            getEventService(destination).onOrderRestateEvent(event);
            if (isBootstrapOrFollower()) {
                OrderEventHandler orderDestination = getOrderEventBackwardService(order.getDestinationId());
                if (orderDestination != null)
                    orderDestination.onOrderRestateEvent(event);
            }
            notifyEngineListeners(event);
        }

        private void notifyEngineListeners(OrderRestateEvent event) {
            ArrayList<OrderEventHandler> listeners = repository.getOrderEventListeners();
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onOrderRestateEvent(event);
            }
        }
    }

    /**
     * Looks up the projection and applies the commands to its limits. An unknown projection or a
     * failure becomes the error text, and a response always goes to risk listeners. Clearing the
     * request id afterwards keeps the reused response from holding the last request's id.
     */
    public void               onRiskUpdateRequest(RiskUpdateRequest request) {
        String error = null;
        Projection projection = risk.lookup(request.getProjection());
        if (projection != null) {
            try {
                if (request.getProjection() == null)
                    throw new IllegalArgumentException("Projection cannot be null");

                risk.updateRiskLimits(projection, request.getCommands());

            } catch (Exception e) {
                LOG.error("Error updating risk limits: %s").with(e);
                error = e.getMessage();
            }
        } else
            error = "Projection not found";

        riskUpdateResponse.setRequestId(request.getRequestId());
        riskUpdateResponse.setSuccess(error == null);
        riskUpdateResponse.setErrorMessage(error);

        riskUpdateResponse.setProjection(request.getProjection());
        riskUpdateResponse.setCommands(request.getCommands());

        notifyRiskUpdateResponse(riskUpdateResponse);
        riskUpdateResponse.setRequestId(null);

    }

    /**
     * The engine's own risk responses may come back here through selfProxy. Nothing more is done
     * with them.
     */
    public void               onRiskUpdateResponse(RiskUpdateResponse response) {
        // self-loop
    }

    /**
     * Cached so the same visitor instance is passed to each snapshot.
     */
    private final BiConsumer<ObjectList<RiskCondition>, ObjectList<RiskLimit>> riskTableVisitor = this::visitRiskTableSnapshot;

    /**
     * Sends risk table rows one visit late, like the position reports. Each visit first sends the
     * rows held so far, then stores the new ones. With three chunks, chunks 1 and 2 go out here,
     * and chunk 3 goes out with last set by onRiskTableSnapshotRequest.
     */
    private void visitRiskTableSnapshot(ObjectList<RiskCondition> conditions, ObjectList<RiskLimit> limits) {
        if (riskTableResponse.hasConditions() || riskTableResponse.hasLimits()) {
            assert !riskTableResponse.isLast();
            notifyRiskTableSnapshotResponse(riskTableResponse);
        }
        riskTableResponse.setConditions(conditions);
        riskTableResponse.setLimits(limits);
    }

    /**
     * Resets the reused response with swapped source and destination before visiting. A final
     * response marked last always follows, carrying either the last chunk or an error. reuse()
     * then clears it for the next request.
     */
    @Override
    public void               onRiskTableSnapshotRequest(RiskTableSnapshotRequest request) {
        riskTableResponse.setRequestId(request.getRequestId());
        riskTableResponse.setTimestamp(clock.time());
        riskTableResponse.setSourceId(request.getDestinationId());
        riskTableResponse.setDestinationId(request.getSourceId());
        riskTableResponse.setConditions(null);
        riskTableResponse.setLimits(null);
        riskTableResponse.setLast(false);
        riskTableResponse.setSuccess(true);

        String error = null;
        Projection projection = risk.lookup(request.getProjection());
        if (projection != null) {
            try {
                if (request.getProjection() == null)
                    throw new IllegalArgumentException("Projection cannot be null");

                risk.visit(projection, riskTableVisitor);

            } catch (Exception e) {
                LOG.error("Error snapshotting risk limits: %s").with(e);
                error = e.getMessage();
            }
        } else
            error = "Projection not found";

        riskTableResponse.setSuccess(error == null);
        riskTableResponse.setErrorMessage(error);

        riskTableResponse.setLast(true);
        notifyRiskTableSnapshotResponse(riskTableResponse);
        riskTableResponse.reuse();
    }

    public void               onRiskTableSnapshotResponse(RiskTableSnapshotResponse response) {
        // self-loop
    }

    /**
     * Parses the path against the risk projections, then halts with error code 0 or resumes. Only
     * the root path (empty or null) sets the KillSwitch counter, to 1 on halt or 0 on resume.
     * Listeners are always notified. Cancelling orders requires the leader and the root path,
     * otherwise it is only logged. Any failure is logged as a warning.
     */
    public void               onKillSwitchRequest(KillSwitchRequest request) {
        try {
            projectionPathParser.parse(request.getProjectionPath(), risk::lookup);

            if (request.getAction() == KillSwitchAction.HALT ) {
                risk.haltTrading(projectionPathParser, 0, request.getReason());
            } else {
                risk.resumeTrading(projectionPathParser);
            }

            if (CharSequenceUtil.isEmptyOrNull(request.getProjectionPath())) {
                killSwitchCounter.setOrdered(request.getAction() == KillSwitchAction.HALT ? 1 : 0);
            }

            notifyKillSwitchStateChanged(request.getAction(), request.getProjectionPath(), request.getReason());

            if (isLeader() && request.isCancelOrders()) {
                if (CharSequenceUtil.isEmptyOrNull(request.getProjectionPath())) {
                    // Uses cancel type ALL, so the mass cancel callback skips its source filter.
                    // It still filters by destination, because the destination id is copied from
                    // the kill-switch request.
                    massCancelRequest.setRequestId("TRADING HALT");
                    massCancelRequest.setSourceId(request.getSourceId());
                    massCancelRequest.setDestinationId(request.getDestinationId());
                    massCancelRequest.setCancelType(MassCancelType.ALL);
                    massCancelRequest.setReason("Trading Halt");
                    orderProcessor.handleMassCancelOrderRequest(massCancelRequest);
                } else {
                    LOG.warn("Ignoring cancel-all action in KillSwitchRequest - Mass cancellation is implemented only at root level");
                }
            }
        } catch (Throwable e) {
            LOG.warn("Error processing kill switch command \"%s\":%s").with(request.getProjectionPath()).with(e);
        }
    }

    /**
     * The leader applies kill switches when it receives the request, so only followers replay the
     * leader's event. They mirror the halt or resume and notify their own listeners.
     */
    @Override
    public void               onKillSwitchEvent(KillSwitchEvent event) {
        if (!isLeader()) {
            // follow leader
            projectionPathParser.parse(event.getProjectionPath(), risk::lookup);

            if (event.getAction() == KillSwitchAction.HALT )
                risk.haltTrading(projectionPathParser, 0, event.getReason());
            else
                risk.resumeTrading(projectionPathParser);

            notifyKillSwitchStateChanged(event.getAction(), event.getProjectionPath(), event.getReason());
        }
    }

    /**
     * Logs within the cap, then throws the shared breach exception reset with the details. This
     * aborts the request that triggered the breach.
     */
    private void vetoOrderOnRiskBreachHandler(@Nonnull ProjectionPath path, @Nonnull String limitName, int errorCode, CharSequence message) throws RiskRuleBreachException {
        if (maxRiskVetosToLog != 0 && riskVetosCounter.increment() < maxRiskVetosToLog)
            RISK_LOG.warn("Risk Rules breach detected [%s]: %s").with(errorCode).with(message);

        throw breachSignal.reset(path, limitName, errorCode, message);
    }

    /**
     * Used on order events rather than requests. It halts the breached projection with the rule's
     * error code and announces a HALT kill switch, without throwing.
     */
    private void haltTradingOnRiskBreachHandler(@Nonnull ProjectionPath path, @Nonnull String limitName, int errorCode, CharSequence message) {
        risk.haltTrading(path, errorCode, message);
        notifyKillSwitchActivated(path, limitName, message);
    }

    /**
     * Reused buffer for the breached path's text, cleared before each halt notice.
     */
    private final AsciiStringBuilder            killSwitchPath = new AsciiStringBuilder(32);
    private final MutableKillSwitchEvent        killSwitchEvent = new MutableKillSwitchEvent();

    /**
     * A null path leaves the buffer empty, so the notice carries an empty path.
     */
    private void notifyKillSwitchActivated(ProjectionPath path, String limitName, CharSequence message) {
        killSwitchPath.clear();

        if (path != null)
            path.appendPath(killSwitchPath);

        notifyKillSwitchStateChanged(KillSwitchAction.HALT, killSwitchPath, message);
    }

    /**
     * Fills the shared event and sends it to every kill-switch handler. On the leader it also goes
     * through selfProxy. Handlers receive the same instance that the next notification will
     * overwrite.
     */
    private void notifyKillSwitchStateChanged(KillSwitchAction action, CharSequence path, CharSequence message) {
        killSwitchEvent.setProjectionPath(path);
        killSwitchEvent.setAction(action);
        killSwitchEvent.setReason(message);

        killSwitchEvent.setTimestamp(clock.time());

        ArrayList<KillSwitchHandler> listeners = this.repository.getKillSwitchHandler();
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            KillSwitchHandler listener = listeners.get(i);
            listener.onKillSwitchEvent(killSwitchEvent);
        }

        if (isLeader())
            selfProxy.onKillSwitchEvent(killSwitchEvent);

    }

    /**
     * Risk listeners receive every response. On the leader, the response also goes through
     * selfProxy, which ends in the no-op onRiskUpdateResponse when no other proxy is set.
     */
    private void notifyRiskUpdateResponse(RiskUpdateResponse response) {
        ArrayList<RiskEventHandler> listeners = this.repository.getRiskEventListeners();
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            RiskEventHandler listener = listeners.get(i);
            listener.onRiskUpdateResponse(response);
        }

        if (isLeader())
            selfProxy.onRiskUpdateResponse(response);
    }

    /**
     * Unlike risk update responses, snapshot responses go only to risk listeners and not through
     * selfProxy.
     */
    private void notifyRiskTableSnapshotResponse(RiskTableSnapshotResponse response) {
        ArrayList<RiskEventHandler> listeners = this.repository.getRiskEventListeners();
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            RiskEventHandler listener = listeners.get(i);
            listener.onRiskTableSnapshotResponse(response);
        }
    }

    // Only Leader can respond.
    @Override
    public void onServiceListRequest(ServiceListRequest request) {
        // Fills the repository's shared response with the correlation id, the time and swapped
        // source and destination, then hands it to every message bus service.
        if (isLeader()) {
            MutableServiceListResponse response = repository.getServiceListResponse();
            response.setCorrelationId(request.getCorrelationId());
            response.setTimestamp(clock.time());
            response.setSourceId(request.getDestinationId());
            response.setDestinationId(request.getSourceId());
            ArrayList<MessageBusService> services = repository.getMessageBusServices();
            for (int i = 0; i < services.size(); i++) {
                MessageBusService service = services.get(i);
                service.onServiceListResponse(response);
            }
        }
    }

    /**
     * Publishes the heartbeat, pool high-water marks and per-interval rates. If requests went from
     * 1200 at the last run to 1500 now, RequestRate becomes 300 for that interval. The returned
     * time is when the next run is due.
     */
    @Timestamp private long publishCounters(@Timestamp long now, Void cookie) {
        heartbeatCounter.setOrdered(now);
        MultiObjectPool<RiskOrder> objectPool = orderProcessor.getObjectPool();

        orderEntriesPoolSizeCounter.setOrdered(objectPool.getMaxUsedEventsCount());
        ordersPoolSizeCounter.setOrdered(objectPool.getMaxUsedOrdersCount());

        long currentRequestCount = requestCounter.getVolatile();
        requestRateCounter.setOrdered(currentRequestCount - lastSeenRequestCounter);
        lastSeenRequestCounter = currentRequestCount;

        long currentEventCount = eventCounter.getVolatile();
        eventRateCounter.setOrdered(currentEventCount - lastSeenEventCounter);
        lastSeenEventCounter = currentEventCount;
        return now + COUNTERS_PUBLISH_INTERVAL;
    }

    /**
     * Shows the active-order count at the time of the call.
     */
    @Override
    public String toString() {
        return "EmberEngine(active:" + activeOrdersCounter.getVolatile() + ')';
    }



}
