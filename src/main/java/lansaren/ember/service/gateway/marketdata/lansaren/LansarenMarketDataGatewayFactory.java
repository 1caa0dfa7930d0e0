/*
 * Builds a FIX market data gateway from configuration properties set through the setters. The
 * create method assembles the transport gateway, one session per client entry, a market feed
 * poller, the per-symbol market data state, an update sender chosen by output feed type and a
 * trade accumulator factory, and then wires them together. Exactly one feed source must be
 * configured: a ready poller, a topic or a list of streams. When no symbols are configured, they
 * are derived from the entities of the configured streams. The setters must run before create,
 * since create reads the fields as they are then.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Optional;
import lansaren.anvil.util.clock.CachedEpochClock;
import lansaren.anvil.util.concurrent.strategy.IdleStrategyFactory;
import lansaren.anvil.util.counter.Counter;
import lansaren.efix.agent.AgentGatewayControl;
import lansaren.efix.gateway.Gateway;
import lansaren.efix.gateway.GatewayContext;
import lansaren.efix.gateway.session.SessionContext;
import lansaren.ember.service.gateway.GatewaySettings;
import lansaren.ember.service.gateway.GatewayTag;
import lansaren.ember.service.gateway.authentication.GatewayAuthentication;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;
import lansaren.ember.service.gateway.marketdata.AutoRecoveringPoller;
import lansaren.ember.service.gateway.marketdata.MarketDataGatewayContext;
import lansaren.ember.service.gateway.marketdata.MarketDataGatewayFactory;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.MDCounterFactory;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.MDCounterType;
import lansaren.ember.service.timebase.TimebaseUtil;
import lansaren.ember.util.CharSeqCounter;
import lansaren.ember.util.ErrorThrottler;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.qsrv.hf.pub.ChannelPerformance;
import lansaren.qsrv.hf.pub.InstrumentIdentity;
import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.DXTickStream;
import lansaren.qsrv.hf.tickdb.pub.topic.ConsumerPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public class LansarenMarketDataGatewayFactory extends GatewaySettings implements MarketDataGatewayFactory {
    /**
     * Cap on symbols derived from streams. A larger set makes guessInitialSetOfSymbols throw
     * instead of serving a partial list.
     */
    private static final int                        MAX_SYMBOLS_TO_SERVE     = 5000;
    @Optional
    protected String                                topic;
    @Optional
    protected List<String>                          streams;
    @Optional
    protected List<String>                          types;
    @Optional
    protected String                                symbols;
    @Optional
    protected boolean                               addTransactTime          = true;
    @Optional
    protected boolean                               addExchangeId            = false;
    /**
     * Each created gateway gets a fresh idle strategy from this factory.
     */
    protected IdleStrategyFactory                   transportIdleStrategy    = new IdleStrategyFactory();
    @Optional
    protected int                                   maxLevelsToPublish       = 10;
    @Optional
    protected Duration                              warmUpDuration           = Duration.ZERO;
    @Optional
    protected FeedDataModelType                     inputFeedType            = FeedDataModelType.LEVEL_2;
    @Optional
    protected FeedDataModelType                     outputFeedType           = FeedDataModelType.LEVEL_2;
    @Optional
    protected Duration                              minimumUpdateInterval    = Duration.ofMillis(10);
    @Optional
    protected Duration                              staleMarketDataTimeout   = Duration.ZERO;
    @Optional
    protected Duration                              minCursorResetOnErrorInterval = Duration.ofMinutes(3);
    @Optional
    protected AutoRecoveringPoller                  marketDataPoller         = null;
    @Optional
    private boolean                                 useSyntheticLevel2QuoteIds = false;
    @Optional
    private boolean                                 enablePerSymbolCounters = false;
    @Optional
    private boolean                                 suppressTrades = false;

    public LansarenMarketDataGatewayFactory() {
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setStreams(List<String> streams) {
        this.streams = streams;
    }

    public void setSymbols(String symbols) {
        this.symbols = symbols;
    }

    public void setTransportIdleStrategy(IdleStrategyFactory transportIdleStrategy) {
        this.transportIdleStrategy = transportIdleStrategy;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public void setMaxLevelsToPublish(int maxLevelsToPublish) {
        this.maxLevelsToPublish = maxLevelsToPublish;
    }

    public void setInputFeedType(FeedDataModelType inputFeedType) {
        this.inputFeedType = inputFeedType;
    }

    public void setOutputFeedType(FeedDataModelType outputFeedType) {
        this.outputFeedType = outputFeedType;
    }

    public void setMinimumUpdateInterval(Duration minimumUpdateInterval) {
        this.minimumUpdateInterval = minimumUpdateInterval;
    }

    public void setStaleMarketDataTimeout(Duration staleMarketDataTimeout) {
        this.staleMarketDataTimeout = staleMarketDataTimeout;
    }

    public void setMinCursorResetOnErrorInterval(Duration minCursorResetOnErrorInterval) {
        this.minCursorResetOnErrorInterval = minCursorResetOnErrorInterval;
    }

    public void setWarmUpDuration(Duration warmUpDuration) {
        this.warmUpDuration = warmUpDuration;
    }

    public void setUseSyntheticLevel2QuoteIds(boolean value) {
        this.useSyntheticLevel2QuoteIds = value;
    }

    public void setEnablePerSymbolCounters(boolean value) {
        this.enablePerSymbolCounters = value;
    }

    public void setMarketDataPoller(AutoRecoveringPoller marketDataPoller) {
        this.marketDataPoller = marketDataPoller;
    }

    public void setSuppressTrades(boolean suppressTrades) {
        this.suppressTrades = suppressTrades;
    }


    public boolean isAddTransactTime() {
        return addTransactTime;
    }

    public void setAddTransactTime(boolean addTransactTime) {
        this.addTransactTime = addTransactTime;
    }

    public boolean isAddExchangeId() {
        return addExchangeId;
    }

    public void setAddExchangeId(boolean addExchangeId) {
        this.addExchangeId = addExchangeId;
    }

    @Override
    public LansarenMarketDataGateway create(MarketDataGatewayContext context) {
        // Trade support is the inverse of the suppress flag. It goes to every session and to the
        // market data state.
        boolean supportTrades = !suppressTrades;
        final Gateway gateway = createGateway(context);
        // One throttler manager is shared by the session throttlers and the market gateway.
        ErrorThrottlerManager     manager                 = new ErrorThrottlerManager();
        MDCounterFactory          counterFactory          = new MDCounterFactory(context.getCounterFactory(), enablePerSymbolCounters);
        List<LansarenMarketDataSession> sessions =
            createSessions(
                gateway,
                context.getClientDatabase(),
                counterFactory,
                manager,
                    supportTrades
            );
        // The poller is created before any symbols are derived. A streams poller therefore sees
        // only symbols that were configured explicitly, and null otherwise.
        AutoRecoveringPoller poller = createPoller(context);

        int messageBufferSize = gateway.getContext().getMessageBufferSize();
        // Fails fast if the transport buffer cannot hold a message carrying the configured number
        // of levels.
        assertBufferCanAcceptFullMarketDataMessage(messageBufferSize, maxLevelsToPublish);

        // An empty or null symbol list is accepted only with streams. Topic-only or poller-only
        // setups without symbols throw here.
        if (CharSequenceUtil.isEmptyOrNull(symbols)) {
            if (streams == null) {
                throw new IllegalArgumentException (
                    "FIX gateway operating on TB topic requires list of symbols"
                );
            }

            // This may yield null if the streams hold only DATA_CONNECTOR entities or none at all.
            // That null is passed on to LansarenMarketDataState as is.
            symbols = guessInitialSetOfSymbols(context.getTimebase(), streams);
        }

        CachedEpochClock cachedEpochClock = context.getCachedEpochClock();
        // The state holds the symbol list, depth, throttling interval and stale timeout. Its init
        // call later supplies the sender and trade accumulators, which are built only after the
        // gateway exists.
        LansarenMarketDataState marketDataState =
            new LansarenMarketDataState(
                symbols,
                maxLevelsToPublish,
                minimumUpdateInterval,
                staleMarketDataTimeout,
                    cachedEpochClock,
                    counterFactory,
                    supportTrades,
                    enablePerSymbolCounters
            );

        LansarenMarketDataGateway marketGateway =
            new LansarenMarketDataGateway(
                    context,
                    gateway,
                    sessions,
                poller,
                marketDataState,
                counterFactory,
                manager,
                    cachedEpochClock,
                    minCursorResetOnErrorInterval
            );

        // A single subscription manager over the state is shared by the update sender and the
        // trade accumulator factory.
        MarketDataSubscriptionManager subscriptionControl = new MarketDataSubscriptionManager(marketDataState);

        MarketDataUpdateSender marketDataUpdateSender;
        // LEVEL_3 output sends order-by-order updates. LEVEL_2 output sends price levels,
        // unaggregated when exchange ids are added and aggregated otherwise. Any other value
        // throws, and a null feed type fails with a NullPointerException at the switch.
        switch (outputFeedType) {
            case LEVEL_3:
                marketDataUpdateSender =
                        new MarketByOrderDataUpdateSenderImpl(
                                subscriptionControl,
                                marketGateway,
                                messageBufferSize,
                                gateway.getContext().getSendQueue(),
                                addTransactTime,
                                addExchangeId);
                break;
            case LEVEL_2:
                // Only built when synthetic quote ids are enabled. Both level-2 senders otherwise
                // receive null.
                CharSeqCounter counter = useSyntheticLevel2QuoteIds ? new CharSeqCounter() : null; /* do not allocate if counter is not required */

                if (addExchangeId)
                {
                    marketDataUpdateSender =
                        new UnaggregatedMarketByLevelDataUpdateSenderImpl(
                            subscriptionControl,
                            marketGateway,
                            messageBufferSize,
                            gateway.getContext().getSendQueue(),
                            addTransactTime,
                            counter);
                }
                else
                {
                    marketDataUpdateSender =
                        new MarketByLevelDataUpdateSenderImpl(
                            subscriptionControl,
                            marketGateway,
                            messageBufferSize,
                            gateway.getContext().getSendQueue(),
                            addTransactTime,
                            counter);
                }
                break;
            default:
                throw new IllegalArgumentException("Level1 is not yet supported");
        }
        TradeDataAccumulatorFactory tradeDataAccumulatorFactory =
            new TradeDataAccumulatorFactory(
                    subscriptionControl,
                    marketGateway,
                messageBufferSize,
                counterFactory
            );

        // Wiring runs last because both objects need each other's collaborators. The state's init
        // receives the instrument snapshot and the input feed type, which decides how incoming
        // data is interpreted.
        marketGateway.init(subscriptionControl, marketDataState);
        marketDataState.init(context.getInstrumentSnapshot(), marketDataUpdateSender, tradeDataAccumulatorFactory, counterFactory, inputFeedType);
        return marketGateway;
    }

    private void assertBufferCanAcceptFullMarketDataMessage(int messageBufferSize, int maxLevelsToPublih) {
        // The size allows a fixed part plus two per-level allowances for each published level. For
        // example, 10 levels need the fixed part plus 20 level allowances. The calculation uses
        // the configured level count field.
        int estimatedMaxMarketMessageSize = MarketDataUpdateSenderImpl.MAX_BYTES_FOR_MESSAGE_EXCEPT_LEVELS + maxLevelsToPublish * 2 * MarketDataUpdateSenderImpl.MAX_BYTES_PER_LEVEL;
        // A buffer exactly equal to the estimate passes; only a smaller one throws.
        if (messageBufferSize < estimatedMaxMarketMessageSize) {
            throw new IllegalArgumentException("Message buffer size " + messageBufferSize + " is too small for " +
                    maxLevelsToPublish + " levels. Minimal buffer size is: " + estimatedMaxMarketMessageSize);
        }
    }

    /**
     * Creates the transport gateway with the market data tag and this factory's clock, counters,
     * thread factory and idle strategy.
     */
    private Gateway createGateway(MarketDataGatewayContext context) {
        AgentGatewayControl       agent          = context.getAgent();
        GatewayAuthentication     authentication = context.getAuthentication();
        GatewayContext            gatewayContext = new GatewayContext(context.getName());

        gatewayContext.setCachedEpochClock(context.getCachedEpochClock());
        gatewayContext.setGatewayTag(GatewayTag.MARKET_DATA);
        gatewayContext.setTransportIdleStrategy(transportIdleStrategy.create());
        gatewayContext.setTransportThreadFactory(context.getTransportThreadFactory());
        gatewayContext.setCounterFactory(context.getCounterFactory());
        // Control and authentication are switched on only when the context supplies an agent or an
        // authentication service. Registration below follows the same null checks, so the flags
        // and registrations stay in step.
        gatewayContext.setEnableControl(agent != null);
        gatewayContext.setEnableAuthentication(authentication != null);
        // Settings shared with other gateway kinds come from the GatewaySettings base class.
        populateCommonGatewayContextFields(gatewayContext);

        Gateway gateway = new Gateway(gatewayContext);

        if (agent != null) {
            agent.addGateway(gateway);
        }

        if (authentication != null) {
            authentication.addGateway(gateway);
        }

        return gateway;
    }

    /**
     * Builds one session for each client entry, in database order; an empty database yields an
     * empty list. All sessions share the three failure counters and the two throttlers created
     * here, so these counts and throttling decisions are global across clients.
     */
    private List<LansarenMarketDataSession> createSessions(Gateway gateway, List<GatewayClientInfo> clientDatabase,
                                                MDCounterFactory counterFactory, ErrorThrottlerManager manager, boolean supportTrades) {
        Counter mdPublishFailureCounter    = counterFactory.makeServerCounter(MDCounterType.ServerMDPublishFailure);
        Counter tradePublishFailureCounter = counterFactory.makeServerCounter(MDCounterType.ServerTradePublishFailure);
        Counter otherPublishFailure        = counterFactory.makeServerCounter(MDCounterType.ServerOtherMessagePublishFailure);
        List<LansarenMarketDataSession> sessions   = new ArrayList<>();
        ErrorThrottler appMessageWarnThrottler  = new ErrorThrottler(manager);
        ErrorThrottler appMessageErrorThrottler = new ErrorThrottler(manager);

        for (GatewayClientInfo clientInfo : clientDatabase) {

            int port = clientInfo.getPort();
            // The client's sender comp id becomes the session's target comp id.
            final String targetCompId = clientInfo.getSenderCompId();
            final String password = clientInfo.getPassword();

            SessionContext        sessionContext        = new SessionContext(gateway);

            // Each session listens on its client's own local port and checks that client's
            // password.
            sessionContext.setLocalPort(port);
            sessionContext.setPassword(password);
            sessionContext.setTargetCompId(targetCompId);
            LansarenMarketDataSession session =
                new LansarenMarketDataSession(
                    sessionContext,
                    mdPublishFailureCounter,
                    tradePublishFailureCounter,
                    otherPublishFailure,
                    appMessageWarnThrottler,
                    appMessageErrorThrottler,
                        supportTrades
                );

            sessions.add(session);
        }

        return sessions;
    }

    /**
     * Validates how the feed source is configured and returns the poller for it. The checks run in
     * a fixed order: an empty types list, then types used without streams, then a ready poller,
     * then a topic, then streams. If none of these is set, it throws.
     */
    private AutoRecoveringPoller createPoller(MarketDataGatewayContext context) {

        // Null means "no type filter", so an empty list is treated as a configuration error rather
        // than as "match nothing".
        if (types != null && types.isEmpty()) {
            throw new IllegalStateException("List of types can't be empty. " +
                    "Use NULL value instead of list to disable type filtering.");
        }

        // Types are checked here, so any type filter combined with a poller or topic fails before
        // the source-specific checks.
        if (types != null && (marketDataPoller != null || topic != null)) {
            throw new IllegalStateException("Types filter works only with streams");
        }

        if (marketDataPoller != null) {
            if (streams == null && topic == null) {
                return marketDataPoller;
            }
            throw new IllegalStateException("MarketDataPoller cannot be used with topics or streams");
        }

        // Topic feeds are consumed with latency-critical channel preferences.
        if (topic != null) {
            if (streams != null) {
                throw new IllegalStateException("Topic and Streams subscription cannot be mixed");
            }
            return context.createMarketFeedTopicPoller(topic,
                new ConsumerPreferences().setChannelPerformance(ChannelPerformance.LATENCY_CRITICAL)
            );
        }

        // Stream feeds use minimum-CPU channel preferences, plus the type filter, the optional
        // symbol filter and the warm-up in milliseconds.
        if (streams != null) {
            String[] symbolsArray = null;
            if (!CharSequenceUtil.isEmptyOrNull(symbols)) {
                // Splits on commas and trims the whitespace around them. For example, "AAA ,
                // BBB,CCC" becomes ["AAA", "BBB", "CCC"].
                symbolsArray = symbols.split("\\s*,\\s*");
            }
            return context.createMarketFeedStreamsPoller(streams,
                    new ConsumerPreferences().setChannelPerformance(ChannelPerformance.MIN_CPU_USAGE),
                    types, symbolsArray, warmUpDuration.toMillis());
        }

        throw new IllegalStateException("Gateway must have market feed source (stream, topic, or poller)");
    }

    @Nullable
    private static String guessInitialSetOfSymbols(DXTickDB timebase, List<String> streamKeys) {
        StringBuilder result = new StringBuilder();

        DXTickStream[] streams =
            TimebaseUtil.getStreams(
                timebase,
                streamKeys
            );

        // With one stream, entity order is kept and nothing is deduplicated. The limit is checked
        // against all entities, including DATA_CONNECTOR ones that are filtered out later.
        if (streams.length == 1) {
            InstrumentIdentity[] instruments = streams[0].listEntities();

            if (instruments.length > MAX_SYMBOLS_TO_SERVE) {
                throw new IllegalStateException(
                    "Stream has too many symbols for FIX Market data gateway: " + instruments.length
                );
            }

            boolean needComma = false;

            // Connector entities are skipped. For example, entities X, a connector, and Y give
            // "X,Y".
            for (InstrumentIdentity instrument : instruments) {
                if (instrument.getInstrumentType() != InstrumentType.DATA_CONNECTOR) {
                    if (needComma) {
                        result.append(',');
                    } else {
                        needComma = true;
                    }

                    result.append(instrument.getSymbol());
                }
            }
        } else {
            // With several streams, or with none, a hash set removes duplicate symbols, so the
            // output order is unspecified. For example, streams {X, Y} and {Y, Z} give X, Y and Z
            // once each. The limit here counts only the unique symbols that were kept.
            Set<String> uniqueSymbols = new HashSet<>();

            for (DXTickStream stream : streams) {
                InstrumentIdentity[] instruments = stream.listEntities();

                for (InstrumentIdentity instrument : instruments) {
                    if (instrument.getInstrumentType() != InstrumentType.DATA_CONNECTOR) {
                        uniqueSymbols.add(CharSequenceUtil.toString(instrument.getSymbol()));
                    }
                }
            }

            if (uniqueSymbols.size() > MAX_SYMBOLS_TO_SERVE) {
                throw new IllegalStateException(
                    "Stream has too many symbols for FIX Market data gateway: " + uniqueSymbols.size()
                );
            }

            boolean needComma = false;

            for (String uniqueSymbol : uniqueSymbols) {
                if (needComma) {
                    result.append(',');
                } else {
                    needComma = true;
                }

                result.append(uniqueSymbol);
            }
        }

        // An empty builder, from zero streams or connector-only entities, yields null rather than
        // an empty string.
        return (result.length() != 0) ? result.toString() : null;
    }
}
