/*
 * Gives an algorithm the services it runs against and its TimeBase input and output. Orders,
 * shutdown responses, binary messages and session events are routed to the Ember instance. The
 * clock, instrument, pricing, calendar, currency and fee providers are handed out as given. Output
 * stream channels are wrapped in AutoRecoveringLoader and kept in a list, so the owner can pass
 * TimeBase disconnect and reconnect events on to each of them. Input comes either as a raw
 * TickCursor or through a SourcePoller, which pulls messages on demand and reopens its cursor
 * after failures, with retries paced by a linear delay.
 */
package lansaren.ember.service.algorithm.impl;

import lansaren.anvil.service.ShutdownResponseHandler;
import lansaren.anvil.util.ReconnectDelay;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.anvil.util.delay.LinearDelay;
import lansaren.calendar.TradingCalendar;
import lansaren.calendar.providers.TradingCalendarProvider;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.data.stream.MessageChannel;
import lansaren.ember.service.BinaryMessageHandler;
import lansaren.ember.service.Ember;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.OrderMessageHandler;
import lansaren.ember.service.OrderRequestTransformer;
import lansaren.ember.service.SessionEventHandler;
import lansaren.ember.service.algorithm.MarketSubscription;
import lansaren.ember.service.algorithm.MarketSupplier;
import lansaren.ember.service.algorithm.SourcePoller;
import lansaren.ember.service.fees.ExchangeFeesProvider;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;
import lansaren.ember.service.price.api.PricingService;
import lansaren.ember.service.timebase.TimebaseUtil;
import lansaren.ember.util.CharSequenceSequence;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.gflog.Log;
import lansaren.qsrv.hf.pub.ChannelPerformance;
import lansaren.qsrv.hf.pub.ChannelQualityOfService;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.pub.TypeLoader;
import lansaren.qsrv.hf.tickdb.comm.UnknownStreamException;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.DXTickStream;
import lansaren.qsrv.hf.tickdb.pub.LoadingOptions;
import lansaren.qsrv.hf.tickdb.pub.SelectionOptions;
import lansaren.qsrv.hf.tickdb.pub.StreamOptions;
import lansaren.qsrv.hf.tickdb.pub.StreamScope;
import lansaren.qsrv.hf.tickdb.pub.TickCursor;
import lansaren.qsrv.hf.tickdb.pub.topic.DirectChannel;
import lansaren.qsrv.hf.tickdb.pub.topic.settings.TopicSettings;
import lansaren.securitymaster.InstrumentMetadataProvider;
import lansaren.util.concurrent.IntermittentlyAvailableCursor;
import lansaren.util.concurrent.NextResult;
import lansaren.util.lang.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds only references passed in by the constructor plus the list of output channels it creates,
 * so each context is bound to one algorithm name and term.
 */
public final class AlgorithmContextImpl implements SystemAlgorithmContext {
    /**
     * Numeric form of the name, produced by AlphanumericCodec in the constructor, so it changes
     * whenever the name changes.
     */
    @Alphanumeric
    private final long                                      id;
    private final String                                    name;
    private final long                                      term;
    private final Log                                       logger;
    private final Ember                                     ember;
    private final EpochClock                                epochClock;
    private final InstrumentSnapshot                        instrumentSnapshot;
    private final PricingService                            pricingService;
    private final DXTickDB                                  timebase;
    private final TypeLoader                                typeLoader;
    private final MarketSupplier                            marketSupplier;
    /**
     * Non-null only when the market supplier also implements MarketSubscription; callers of
     * getMarketSubscription must handle null.
     */
    private final MarketSubscription                        marketSubscription;
    private final CounterFactory                            counterFactory;
    private final CharSequenceSequence                      requestSequence;
    private final TradingCalendarProvider                   calendarProvider;
    private final CurrencyMetadataProvider currencyMetadataProvider;
    /**
     * Receives a visitor and decides itself how gateway clients are visited; iterate simply hands
     * the visitor to it.
     */
    private final Consumer<Consumer<GatewayClientInfo>>     gatewayIterator;
    private final ErrorThrottlerManager errManager;
    private final OrderMessageHandler                       orderMessageHandler;
    private final InstrumentMetadataProvider securityMaster;
    private final ExchangeFeesProvider exchangeFeesProvider;
    /**
     * Always the same Ember instance that handles orders, shutdown responses and binary messages.
     */
    private final SessionEventHandler                       sessionEventHandler;
    private final boolean                                   allowFastCancel;
    private final boolean                                   allowFastReplace;

    /**
     * Each createOutputChannel call on a stream adds one entry. Topic publishers from
     * createOutputTopic are not added, so they get no disconnect or reconnect calls from this
     * class.
     */
    private final List<AutoRecoveringLoader> outputChannels = new ArrayList<>();

    public AlgorithmContextImpl(
        String                                  nodeId,
        String                                  name,
        long                                    term,
        Log                                     logger,
        Ember                                   ember,
        OrderRequestTransformer                 messageTransformer,
        EpochClock                              epochClock,
        InstrumentSnapshot                      instrumentSnapshot,
        InstrumentMetadataProvider                 securityMaster,
        PricingService                          pricingService,
        DXTickDB                                timeBase,
        TypeLoader                              typeLoader,
        MarketSupplier                          marketSupplier,
        CounterFactory                          counterFactory,
        CharSequenceSequence                    requestSequence,
        TradingCalendarProvider                 calendarProvider,
        CurrencyMetadataProvider                currencyMetadataProvider,
        Consumer<Consumer<GatewayClientInfo>>   gatewayIterator,
        ErrorThrottlerManager                   errManager,
        ExchangeFeesProvider                    exchangeFeesProvider,
        boolean                                 allowFastCancel,
        boolean                                 allowFastReplace) {
        // The name must be encodable by AlphanumericCodec, because the id comes from it rather
        // than from nodeId.
        this.id = AlphanumericCodec.encode(name);
        this.name = name;
        this.term = term;
        this.logger = logger;
        this.ember = ember;
        this.epochClock = epochClock;
        this.instrumentSnapshot = instrumentSnapshot;
        this.securityMaster = securityMaster;
        this.pricingService = pricingService;
        this.timebase = timeBase;
        this.typeLoader = typeLoader;
        this.marketSupplier = marketSupplier;
        // The instanceof check lets one supplier object serve both roles without a separate
        // constructor argument.
        this.marketSubscription = marketSupplier instanceof MarketSubscription ? (MarketSubscription) marketSupplier : null;
        this.counterFactory = counterFactory;
        this.requestSequence = requestSequence;
        this.calendarProvider = calendarProvider;
        this.currencyMetadataProvider = currencyMetadataProvider;
        this.gatewayIterator = gatewayIterator;
        this.errManager = errManager;
        this.exchangeFeesProvider = exchangeFeesProvider;
        // Not a separate argument: session events always go to the Ember instance.
        this.sessionEventHandler = ember;
        this.allowFastCancel = allowFastCancel;
        this.allowFastReplace = allowFastReplace;

        // Without a transformer, order messages go straight to Ember. With one, they pass through
        // TransformedOrderMessageHandler, which wraps Ember and the transformer, so every
        // algorithm request reaches Ember by that route.
        if (messageTransformer == null)
            this.orderMessageHandler = ember;
        else
            this.orderMessageHandler = new TransformedOrderMessageHandler(ember, messageTransformer);
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public long getTerm() {
        return term;
    }

    @Override
    public Log getLogger() {
        return logger;
    }

    @Override
    public OrderMessageHandler getOMS() {
        return orderMessageHandler;
    }

    @Override
    public ShutdownResponseHandler getShutdownResponseHandler() {
        return ember;
    }

    @Override
    public BinaryMessageHandler getBinaryMessageHandler() {
        return ember;
    }

    @Override
    public EpochClock getClock() {
        return epochClock;
    }

    @Override
    public InstrumentSnapshot getInstrumentSnapshot() {
        return instrumentSnapshot;
    }

    @Override
    public InstrumentMetadataProvider getRemoteSecurityMetadataProvider() {
        return securityMaster;
    }

    @Override
    public PricingService getPricingService() {
        return pricingService;
    }

    @Nonnull
    @Override
    public CurrencyMetadataProvider getCurrencyMetadataProvider() {
        return currencyMetadataProvider;
    }

    @Override
    public MarketSupplier getMarketSupplier() {
        return marketSupplier;
    }

    @Override
    public MarketSubscription getMarketSubscription() {
        return marketSubscription;
    }

    @Nonnull
    @Override
    public CounterFactory getCounterFactory() {
        return counterFactory;
    }

    @Override
    public CharSequenceSequence getRequestSequence() {
        return requestSequence;
    }

    @Override
    public TradingCalendar getTradingCalendar(String calendarCode) {
        // Returns null instead of failing when no calendar provider was configured; otherwise it
        // returns whatever the provider gives for the code.
        return calendarProvider != null ? calendarProvider.getTradingCalendar(calendarCode) : null;
    }

    @Nonnull
    @Override
    public MessageChannel<? super InstrumentMessage> createOutputChannel(String key) {
        // This overload never creates a stream: the key must already exist in TimeBase, otherwise
        // UnknownStreamException is thrown.
        DXTickStream stream = timebase.getStream(key);
        if (stream == null)
            throw new UnknownStreamException("Unknown stream: \"" + key + '"');

        return register(new AutoRecoveringLoader(stream));
    }

    @Nonnull
    public MessageChannel<? super InstrumentMessage> createOutputChannel(String key, Class ... messageClasses)
    {
        // Passes no settings consumer, so a new stream gets only the defaults set below.
        return createOutputChannel(key, null, messageClasses);
    }

    @Nonnull
    @Override
    public MessageChannel<? super InstrumentMessage> createOutputChannel(String key,
        @Nullable BiConsumer<StreamOptions, LoadingOptions> settingsConsumer,
        Class ... messageClasses)
    {
        // At least one message class is needed to describe a new stream's schema; the check runs
        // only when assertions are enabled.
        assert messageClasses.length > 0;

        DXTickStream stream = timebase.getStream(key);

        LoadingOptions loadingOptions = new LoadingOptions();
        // The default is set before the settings consumer runs, so the consumer can override it.
        loadingOptions.channelPerformance = ChannelPerformance.MIN_CPU_USAGE;

        if (stream == null) {
            logger.info("Auto-creating output channel %s").with(key);
            // The key's first character picks the scope, e.g. "#quotes" gives a transient stream
            // and "quotes" a durable one.
            StreamScope scope = key.startsWith("#") ? StreamScope.TRANSIENT : StreamScope.DURABLE;

            StreamOptions so = new StreamOptions(scope, key, "AutoCreated by Ember", 1);
            // A single class makes a fixed-type stream; two or more make a polymorphic stream that
            // can carry each listed type.
            if (messageClasses.length == 1)
                so.setFixedType(TimebaseUtil.introspect(messageClasses[0]));
            else
                so.setPolymorphic(TimebaseUtil.introspect(messageClasses));

            // Runs after the defaults and before createStream, so it can change the stream options
            // and loading options of the new stream.
            if (settingsConsumer != null)
                settingsConsumer.accept(so, loadingOptions);

            stream = timebase.createStream(key, so);
        } else {
            if (settingsConsumer != null) {
                // For an existing stream the consumer gets null StreamOptions and can only adjust
                // the loading options, so any consumer passed here must accept a null first
                // argument.
                settingsConsumer.accept(null, loadingOptions);
            }
        }

        // Registered so that later TimeBase disconnect and reconnect calls reach this loader.
        return register(new AutoRecoveringLoader(stream, loadingOptions));
    }

    private MessageChannel<? super InstrumentMessage> register(AutoRecoveringLoader outputChannel) {
        outputChannels.add(outputChannel);
        return outputChannel;
    }

    /**
     * Notifies every registered output channel in creation order; the index loop avoids making an
     * iterator.
     */
    public void onTimebaseDisconnected() {
        for (int i = 0; i < outputChannels.size(); i++)
            outputChannels.get(i).onTimeBaseDisconnected();
    }

    /**
     * Mirror of onTimebaseDisconnected, applied to the same list in the same order.
     */
    public void onTimebaseReconnected() {
        for (int i = 0; i < outputChannels.size(); i++)
            outputChannels.get(i).onTimeBaseReconnected();

    }

    @Nonnull
    @Override
    public TickCursor createInputChannel(String streamKey) {
        SelectionOptions options;
        options = new SelectionOptions(false, true);
        // These defaults match those in createInputPoller(String, Consumer), so both ways of
        // reading a stream select the same way.
        options.channelPerformance = ChannelPerformance.MIN_CPU_USAGE;
        options.allowLateOutOfOrder = true;
        options.typeLoader = typeLoader;

        // Reading starts at the context clock's current time, so only messages from now on are
        // read, not the stream's history.
        return createInputChannel(streamKey, getClock().time(), options);
    }

    @Nonnull
    @Override
    public TickCursor createInputChannel(String streamKey, @Timestamp long from, SelectionOptions options) {
        return createInputChannel(streamKey, from, options, null, null);
    }

    @Nonnull
    @Override
    public TickCursor createInputChannel(String streamKey, long from, SelectionOptions options, String[] types, CharSequence[] instruments)
    {
        // A missing stream raises UnknownStreamException instead of returning null;
        // SourcePollerImpl relies on this to catch the error and retry.
        DXTickStream stream = timebase.getStream(streamKey);
        if (stream == null)
            throw new UnknownStreamException("Unknown stream: \"" + streamKey + '"');

        return stream.select(from, options, types, instruments);
    }

    @Nonnull
    public SourcePoller createInputPoller(String streamKey, @Timestamp long from,
        SelectionOptions options,
        String[] types,
        CharSequence[] instruments,
        Consumer<InstrumentMessage> messageConsumer)
    {
        // Passes the caller's start time, filters and options through unchanged; the first
        // connection attempt runs inside the SourcePollerImpl constructor.
        return new SourcePollerImpl(streamKey, from, options, types, instruments, messageConsumer);
    }

    @Nonnull
    @Override
    public SourcePoller createInputPoller(String streamKey, Consumer<InstrumentMessage> messageConsumer) {
        SelectionOptions options;
        options = new SelectionOptions(false, true);
        options.channelPerformance = ChannelPerformance.MIN_CPU_USAGE;
        options.allowLateOutOfOrder = true;
        options.typeLoader = typeLoader;

        // Builds a new SelectionOptions on each call, so pollers never share mutable options, and
        // starts from the current clock time with no type or instrument filters.
        return new SourcePollerImpl(streamKey, getClock().time(), options, null, null, messageConsumer);
    }

    @Nonnull
    @Override
    public MessageChannel<? super InstrumentMessage> createOutputTopic(String key, @Nullable BiConsumer<TopicSettings, LoadingOptions> settingsConsumer, Class... messageClasses) {
        LoadingOptions loadingOptions = new LoadingOptions();

        TopicSettings topicSettings = new TopicSettings();
        // Topic defaults favour throughput and latency over CPU, unlike the MIN_CPU_USAGE default
        // for streams; the settings consumer below can still change them.
        loadingOptions.channelQOS = ChannelQualityOfService.MAX_THROUGHPUT;
        loadingOptions.channelPerformance = ChannelPerformance.LATENCY_CRITICAL;

        if (settingsConsumer != null)
            settingsConsumer.accept(topicSettings, loadingOptions);

        // Checked after the consumer has run; the classes matter only when the topic has to be
        // created.
        assert messageClasses.length > 0;

        // An existing topic is reused as it is, so messageClasses and topicSettings take effect
        // only when the topic is created here.
        DirectChannel channel = timebase.getTopicDB().getTopic(key);
        if (channel == null)
            channel = timebase.getTopicDB().createTopic(key, TimebaseUtil.introspect(messageClasses), topicSettings);

        // Each call returns a new publisher; it is not put in outputChannels, so recovering it
        // after a TimeBase outage is left to the caller.
        return channel.createPublisher(loadingOptions);
    }

    @Nonnull
    @Override
    public DXTickDB _getTimeBase() {
        return timebase;
    }

    @Override
    public void iterate(Consumer<GatewayClientInfo> visitor) {
        gatewayIterator.accept(visitor);
    }

    @Override
    public ErrorThrottlerManager getErrorThrottlerManager() {
        return errManager;
    }

    @Override
    public ExchangeFeesProvider getExchangeFeesProvider() {
        return exchangeFeesProvider;
    }

    @Override
    public SessionEventHandler getSessionEventHandler() {
        return sessionEventHandler;
    }

    public boolean isAllowFastCancel() {
        return allowFastCancel;
    }

    public boolean isAllowFastReplace() {
        return allowFastReplace;
    }

    /**
     * Pull-based reader over one stream. poll reads up to a limit of available messages, any
     * failure closes the cursor, and later polls reopen it once the reconnect delay has expired.
     */
    private final class SourcePollerImpl implements SourcePoller {
        private final ReconnectDelay reconnectDelay;
        private final String streamKey;
        private final SelectionOptions options;
        private final String[] types;
        private final CharSequence[] instruments;
        private final Consumer<InstrumentMessage> consumer;
        /**
         * Null means disconnected: either the first connect failed or an error closed the cursor,
         * and poll is waiting to retry.
         */
        private IntermittentlyAvailableCursor cursor;

        SourcePollerImpl(
            @Nonnull String streamKey,
            @Timestamp long from,
            @Nonnull SelectionOptions options,
            @Nullable String[] types,
            @Nullable CharSequence[] instruments,
            @Nonnull Consumer<InstrumentMessage> consumer)
        {
            this.streamKey = streamKey;
            this.types = types;
            this.instruments = instruments;
            this.options = options;
            this.consumer = consumer;
            // Retry timing uses the context clock, with a linear backoff between attempts.
            reconnectDelay = new ReconnectDelay(AlgorithmContextImpl.this.getClock(), new LinearDelay(1000, 15000, 1000));
            // A failed first connect leaves cursor null and records a failure, so the first poll
            // waits for the delay to expire before trying again.
            this.cursor = reconnect(from);
        }

        @Override
        public int poll(int limit) {
            try {
                if (cursor == null) {
                    // While the delay is still running, poll returns 0 without touching TimeBase.
                    if (!reconnectDelay.expired())
                        return 0;
                    reconnectDelay.onTry();
                    // Reconnects from the current time instead of the last message read, so
                    // messages written during the outage are skipped.
                    cursor = reconnect(AlgorithmContextImpl.this.getClock().time()); // most recent
                    reconnectDelay.onSuccess();
                }

                // reconnect may return null after a failed attempt; in that case this poll reads
                // nothing.
                return cursor != null ? doPoll(limit) : 0;
            } catch (Exception e) {
                initiateReconnect(e.getMessage());
                return 0;
            }
        }

        private int doPoll(int limit) {
            int count = 0;
            // Stops at the limit or as soon as no message is ready; e.g. limit 10 with 3 messages
            // ready returns 3 without blocking.
            while (count < limit && cursor.nextIfAvailable() == NextResult.OK) {
                count++;
                // The cursor always comes from createInputChannel, which returns a TickCursor, so
                // the cast holds.
                InstrumentMessage message = ((TickCursor) cursor).getMessage();
                consumer.accept(message);
            }
            return count;
        }

        private void initiateReconnect(String error) {
            // The cursor is closed before the field is cleared, so the old TickDB cursor is
            // released and not leaked.
            Util.close(cursor);
            this.cursor = null;
            // Counts as a failed attempt for the backoff, so repeated errors space out the later
            // reconnects.
            reconnectDelay.onFail();

            AlgorithmContextImpl.this.getLogger().warn("Message poller %s poller error (will reconnect): %s ")
                .with(streamKey)
                .with(error);
        }

        private IntermittentlyAvailableCursor reconnect(@Timestamp long from) {
            try {
                TickCursor cursor = AlgorithmContextImpl.this.createInputChannel(streamKey, from, options, types, instruments);
                // Availability is checked by calling nextIfAvailable on each poll rather than
                // through this callback, so the listener does nothing.
                cursor.setAvailabilityListener(() -> {
                });
                // The cast assumes that the cursor returned by select also implements
                // IntermittentlyAvailableCursor, which doPoll needs for nextIfAvailable.
                return (IntermittentlyAvailableCursor) cursor;
            } catch (Exception e) {
                // Errors such as UnknownStreamException are swallowed here: the failure is
                // recorded and null is returned, so poll tries again after the delay.
                reconnectDelay.onFail();
                return null;
            }
        }

        @Override
        public void close() {
            // Does nothing while disconnected; the field is not cleared, so the poller should not
            // be polled after close.
            if (cursor != null)
                cursor.close();
        }
    }
}
