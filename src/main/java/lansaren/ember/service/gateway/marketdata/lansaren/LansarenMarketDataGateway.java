/*
 * Connects a market data feed, read through a poller, to FIX sessions hosted by a gateway, and
 * runs as a duty-cycle worker. Each doFirst pass polls the FIX gateway, drains feed messages into
 * the shared market data state, sends pending updates and refreshes age counters. Only a pass that
 * did no work then flushes trades and checks for stale data. sendMarketDataMessage and
 * sendTradesMessage route prepared buffers to the session chosen by service id. The gateway stays
 * disabled after open until a LEADER node status enables it. Errors are counted and logged through
 * throttlers, and on poller failure or stale data every order book is discarded.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.clock.CachedEpochClock;
import lansaren.anvil.util.counter.Counter;
import lansaren.efix.gateway.Gateway;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.service.gateway.marketdata.AutoRecoveringPoller;
import lansaren.ember.service.gateway.marketdata.MarketDataGateway;
import lansaren.ember.service.gateway.marketdata.MarketDataGatewayContext;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.MDCounterFactory;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.MDCounterType;
import lansaren.ember.util.ErrorThrottler;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.tickdb.pub.topic.MessageProcessor;
import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.timebase.api.messages.service.ConnectionStatusChangeMessage;
import lansaren.timebase.api.messages.service.DataConnectorStatus;

import java.time.Duration;
import java.util.List;

import org.agrona.collections.Long2ObjectHashMap;

public final class LansarenMarketDataGateway implements MarketDataGateway, ServiceWorkerAware {

    private static final Log LOG = LogFactory.getLog(LansarenMarketDataGateway.class);

    /**
     * Per-pass budgets: at most this many feed messages per doFirst, and FIX_MESSAGES_LIMIT
     * gateway messages.
     */
    private static final int APP_MESSAGES_LIMIT = 10_000;
    private static final int FIX_MESSAGES_LIMIT = 64;
    /**
     * Passed to sendMarketUpdates on every pass, while TRADES_FLUSH_LIMIT goes to
     * flushAccumulatedTrades only on idle passes.
     */
    private static final int MARKET_UPDATES_LIMIT = 1;
    private static final int TRADES_FLUSH_LIMIT = 1;

    private final String name;
    private final long id;

    private final Gateway gateway;
    private final List<LansarenMarketDataSession> sessions;
    /**
     * Keyed by session.getSessionId() in the constructor, but looked up with the serviceId given
     * to the send methods.
     */
    private final Long2ObjectHashMap<LansarenMarketDataSession> sessionByServiceId;

    private final AutoRecoveringPoller messagePoller;
    private final LansarenMarketDataState marketDataState;
    /**
     * Built once in the constructor, so each poll reuses one bound reference instead of creating a
     * new one per call.
     */
    private final MessageProcessor messageHandler;

    private final Counter appMessageCounter;
    private final Counter fixMessageCounter;
    private final Counter marketDataUpdatesCounter;
    private final Counter marketMessageInfoReceivedCounter;
    private final Counter errorCounter;
    private final Counter stalePollerResetCounter;

    /**
     * Each error path checks its own throttler instance before logging, while errorCounter is
     * incremented on every error whether logged or not.
     */
    private final ErrorThrottler gatewayErrorThrottler;
    private final ErrorThrottler pollerErrorThrottler;
    private final ErrorThrottler senderErrorThrottler;


    private final CachedEpochClock cachedEpochClock;
    private final long minCursorResetOnErrorIntervalMs; // minimum interval between consecutive cursor resets (staleness checks)

    /**
     * Cached time of the last cursor reset triggered by stale market data.
     * Special value Long.MIN_VALUE makes sure that the first reset is not throttled.
     */
    @Timestamp
    private long lastCursorResetOnErrorTimestamp = Long.MIN_VALUE;

    /**
     * Starts as BOOTSTRAP; only a switch to LEADER has an effect, and otherwise the value is read
     * only for the trace log.
     */
    private NodeStatus nodeStatus = NodeStatus.BOOTSTRAP;

    /** Creates market data gateway serving the given sessions. */
    public LansarenMarketDataGateway(MarketDataGatewayContext context, Gateway gateway, List<LansarenMarketDataSession> sessions,
                                   AutoRecoveringPoller poller, LansarenMarketDataState marketDataState,
                                   MDCounterFactory counterFactory, ErrorThrottlerManager infoThrottlerManager, CachedEpochClock cachedEpochClock,
                                   Duration minCursorResetOnErrorInterval)
    {
        // Checked only when assertions are enabled; it keeps the times read here on the same
        // cached clock the gateway uses.
        assert cachedEpochClock == gateway.getCachedEpochClock();
        this.cachedEpochClock = cachedEpochClock;

        // Converted once so doLowPriorityWork can compare it directly with differences of
        // cachedEpochClock.time() readings.
        this.minCursorResetOnErrorIntervalMs = minCursorResetOnErrorInterval.toMillis();

        Long2ObjectHashMap<LansarenMarketDataSession> sessionByServiceId = new Long2ObjectHashMap();
        // If two sessions share an id, put replaces the earlier one and only the later is
        // reachable by lookup.
        sessions.forEach(session -> sessionByServiceId.put(session.getSessionId(), session));

        this.name = context.getName();
        this.id = context.getId();

        this.gateway = gateway;
        this.sessions = sessions;
        this.sessionByServiceId = sessionByServiceId;

        this.messagePoller = poller;
        this.marketDataState = marketDataState;
        this.messageHandler = this::onMarketMessage;

        // init counters
        this.appMessageCounter = counterFactory.makeServerCounter(MDCounterType.ServerAppMessagesProcessed);
        this.fixMessageCounter = counterFactory.makeServerCounter(MDCounterType.ServerFixMessagesProcessed);
        this.marketDataUpdatesCounter = counterFactory.makeServerCounter(MDCounterType.ServerMarketDataUpdatesProcessed);
        this.errorCounter = counterFactory.makeServerCounter(MDCounterType.ServerErrors);
        this.stalePollerResetCounter = counterFactory.makeServerCounter(MDCounterType.ServerStalePollerReset);
        this.marketMessageInfoReceivedCounter = counterFactory.makeServerCounter(MDCounterType.ServerMarketMessageInfoReceived);

        // init throttlers
        this.gatewayErrorThrottler = new ErrorThrottler(infoThrottlerManager);
        this.pollerErrorThrottler = new ErrorThrottler(infoThrottlerManager);
        this.senderErrorThrottler = new ErrorThrottler(infoThrottlerManager);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public void open() {
        gateway.open();

        // Sessions are added to a disabled gateway; it is enabled only in onNodeStatusEvent when
        // this node becomes LEADER.
        gateway.disable();
        sessions.forEach(gateway::addSession);
    }

    public void close() {
        gateway.close();
        messagePoller.close();
    }

    @Override
    public void onCloseSignal() {
        gateway.signalToClose();
    }

    @Override
    public boolean readyToClose() {
        return gateway.readyToClose();
    }

    @Override
    public int doFirst(int previousWork) {
        // Each stage sits in its own try block, so a failure in one still lets the later stages
        // run. If the FIX poll throws, feed messages and updates are still processed, and workDone
        // sums only the stages that returned.
        int workDone = 0;

        // process messages of the FIX sessions
        try {
            int fixMessagesProcessed = gateway.poll(FIX_MESSAGES_LIMIT);
            if (fixMessagesProcessed > 0) {
                // Counters are bumped only for positive counts, which avoids an ordered write on
                // empty passes.
                fixMessageCounter.addOrdered(fixMessagesProcessed);
            }
            workDone += fixMessagesProcessed;
        }
        catch (Exception e) {
            onException(e);
        }

        try {
            int gotAppMessages = messagePoller.processMessages(APP_MESSAGES_LIMIT, messageHandler);
            if (gotAppMessages > 0) {
                appMessageCounter.addOrdered(gotAppMessages);
            }
            workDone += gotAppMessages;
        }
        catch (Exception e) {
            marketDataState.discardAllOrderBooks(); // discard everything on error, to avoid sending stale values
            // Reports the failure after the books are cleared; the next pass polls the feed again
            // as usual.
            onException(e);
        }

        try {
            int marketDataUpdatesProcessed = marketDataState.sendMarketUpdates(MARKET_UPDATES_LIMIT);

            if (marketDataUpdatesProcessed > 0) {
                marketDataUpdatesCounter.addOrdered(marketDataUpdatesProcessed);
            }
            workDone += marketDataUpdatesProcessed;
        }
        catch (Exception e) {
            onException(e);
        }

        // Runs on every pass, including passes where a stage threw.
        updateLastUpdateAgeCounters();

        if (workDone == 0) { //to make sure that low-priority types of work are only done when there is spare capacity, so they do not interfere with high-priority work
            // For example, 3 FIX messages and no feed messages give workDone 3, so trade flushing
            // and the staleness check are skipped for that pass.
            workDone += doLowPriorityWork();
        }

        return workDone;
    }

    private void updateLastUpdateAgeCounters() {
        marketDataState.updateLastUpdateAgeCounters(cachedEpochClock);
    }

    /**
     * Flushes the accumulator containing the accumulated (not yet sent) trades. Also checks for stale market data
     * and initiates cursor recreation when needed.
     * @return amount of trade flushing work done
     */
    private int doLowPriorityWork() {
        int workDone = 0;

        // Only the trade flush counts as work; a stale-data reset below does not add to the
        // result.
        workDone += marketDataState.flushAccumulatedTrades(TRADES_FLUSH_LIMIT);

        long now = cachedEpochClock.time();
        String symbol = marketDataState.checkStaleMarketData(now);
        // The reset is throttled. With an interval of 30000 and a last reset at 1000, stale data
        // seen at 20000 gives 19000, which is not above 30000, so nothing happens. At 31001 it
        // gives 30001 and a reset starts. The Long.MIN_VALUE test comes first because now minus
        // Long.MIN_VALUE would overflow to a negative value and block the first reset.
        if (symbol != null &&
                (lastCursorResetOnErrorTimestamp == Long.MIN_VALUE ||
                        (now - lastCursorResetOnErrorTimestamp) > minCursorResetOnErrorIntervalMs))
        {
            LOG.error("MDG %s: Stale market data detected for %s. Will initiate cursor recreation.").with(name).with(symbol);
            // Recorded before the reconnect so later stale checks are throttled from this moment.
            lastCursorResetOnErrorTimestamp = now;
            marketDataState.discardAllOrderBooks(); // discard everything on error, to avoid sending stale values
            stalePollerResetCounter.incrementOrdered();
            messagePoller.initiateReconnect("Stale market data");
        }

        return workDone;
    }

    // node status events
    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {

        NodeStatus oldNodeStatus = nodeStatus;
        NodeStatus newNodeStatus = event.getNodeStatus();

        // Only LEADER changes the gateway; any other status leaves its enabled state as it was.
        if (newNodeStatus == NodeStatus.LEADER) {
            // enable
            gateway.enable();
        }
        nodeStatus = newNodeStatus;

        LOG.trace("Market Gateway %s switched from %s to %s role.")
                .with(name)
                .with(oldNodeStatus)
                .with(newNodeStatus);
    }

    /**
     * Instrument updates for every security type are received and ignored.
     */
    @Override
    public void onBondUpdate(BondUpdate update) {}

    @Override
    public void onCfdUpdate(CfdUpdate update) {}

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {}

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {}

    @Override
    public void onEquityUpdate(EquityUpdate update) {}

    @Override
    public void onEtfUpdate(EtfUpdate update) {}

    @Override
    public void onFutureUpdate(FutureUpdate update) {}

    @Override
    public void onIndexUpdate(IndexUpdate update) {}

    @Override
    public void onOptionUpdate(OptionUpdate update) {}

    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {}

    private void onMarketMessage(InstrumentMessage message) {
        // Throwable is caught here, so a bad message is counted and logged without escaping into
        // processMessages, where it would reach doFirst's catch and discard all order books.
        try {
            if (message instanceof MarketMessageInfo) {
                marketMessageInfoReceivedCounter.incrementOrdered();
                // The state receives the cached clock time, not a time taken from the message.
                final long now = cachedEpochClock.time();
                marketDataState.accept((MarketMessageInfo)message, now);
            } else if ((Object)message instanceof ConnectionStatusChangeMessage) {
                processConnectionStatus((ConnectionStatusChangeMessage)(Object)message);
            } else {
                // TODO process other messages
                LOG.warn("MDG %s: Got unexpected message type: %s").with(name).with(message.getClass().getName());
            }
        } catch (Throwable e) {
            errorCounter.incrementOrdered();
            if (pollerErrorThrottler.checkLimit()) {
                LOG.warn("Error handling market message at MDG %s: %s").with(name).with(e);
            }
        }
    }

    private void processConnectionStatus(ConnectionStatusChangeMessage message) {
        DataConnectorStatus status = message.getStatus();

        LOG.info("Market Gateway %s received feed connection status message %s")
                .with(name)
                .with(status);

        // A null status is only logged.
        if (status != null) {
            // Each of the listed disconnect statuses drops all order books so stale prices are not
            // sent; any other status is only logged.
            switch (status) {
                case DISCONNECTED_BY_COMPLETED_BATCH:
                case DISCONNECTED_BY_ERROR_AND_RECONNECTING:
                case DISCONNECTED_BY_USER:
                case DISCONNECTED_BY_ERROR_AND_HALTED:
                case DISCONNECTED_BY_VENDOR_AND_HALTED:
                case DISCONNECTED_BY_VENDOR_AND_RECONNECTING:
                    marketDataState.discardAllOrderBooks();
                    // TODO: send a status change message out? update some remembered facts?
            }
        }
    }

    /**
     * Hands the same subscription control and metadata provider to every session.
     */
    public void init(MarketDataSubscriptionControl marketDataSubscriptionControl, MarketDataGatewaySecurityMetadataProvider securityMetadataProvider) {
        sessions.forEach(session -> session.init(marketDataSubscriptionControl, securityMetadataProvider));
    }

    public void sendMarketDataMessage(long serviceId, String requestId, Buffer messageBuffer, int length) {
        // An unknown serviceId gives a null session, and the resulting exception lands in the
        // catch below, where it is counted and logged under throttling.
        LansarenMarketDataSession session = sessionByServiceId.get(serviceId);
        try {
            // When the session cannot send, the message is dropped without being counted as an
            // error.
            if (session.canSendMessage()) {
                session.sendMarketDataMessage(requestId, messageBuffer, length);
            }
        } catch (Throwable e) {
            errorCounter.incrementOrdered();
            if (senderErrorThrottler.checkLimit()) {
                LOG.warn("MDG %s can't send app message with order books: %s").with(name).with(e);
            }
        }
    }

    public void sendTradesMessage(long serviceId, String requestId, Buffer messageBuffer1, int length1, Buffer messageBuffer2, int length2) {
        LansarenMarketDataSession session = sessionByServiceId.get(serviceId);
        try {
            if (session.canSendMessage()) {
                // Both buffer and length pairs go to the session together in one call.
                session.sendTradesMessage(requestId, messageBuffer1, length1, messageBuffer2, length2);
            }
        } catch (Throwable e) {
            errorCounter.incrementOrdered();
            if (senderErrorThrottler.checkLimit()) {
                LOG.warn("MDG %s can't send app message with trades: %s").with(name).with(e);
            }
        }
    }

    /**
     * Counts every error, then logs only when the gateway throttler allows. While the poller is
     * connected it logs the whole exception as an error. While disconnected it logs only the
     * message as a warning, since the poller is expected to recover.
     */
    public void onException(Throwable e) {
        errorCounter.incrementOrdered();
        if (gatewayErrorThrottler.checkLimit()) {
            if (messagePoller.isConnected()) {
                LOG.error("Unhandled exception at MDG %s: %s").with(name).with(e);
            } else {
                LOG.warn("Error at MDG %s: %s. Will try to recover...").with(name).with(e.getMessage());
            }
        }
    }
}
