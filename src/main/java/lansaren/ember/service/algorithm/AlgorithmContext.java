/*
 * Everything an algorithm gets from the engine is read through this interface rather than held as
 * separate fields. These are its identity and logger, the order handler it sends to, and the
 * handlers for shutdown answers, binary messages and session status. It also gets a clock,
 * instruments and prices, currency and instrument metadata, the market data supplier, counters,
 * calendars and fees. Separate factory methods open tick database streams: output channels and
 * topics to write to, and cursors or pollers to read from.
 */
package lansaren.ember.service.algorithm;

import lansaren.anvil.service.ShutdownResponseHandler;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.calendar.TradingCalendar;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.data.stream.MessageChannel;
import lansaren.ember.service.BinaryMessageHandler;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.OrderMessageHandler;
import lansaren.ember.service.SessionEventHandler;
import lansaren.ember.service.fees.ExchangeFeesProvider;
import lansaren.ember.service.price.api.PricingService;
import lansaren.ember.util.CharSequenceSequence;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.gflog.Log;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.LoadingOptions;
import lansaren.qsrv.hf.tickdb.pub.SelectionOptions;
import lansaren.qsrv.hf.tickdb.pub.StreamOptions;
import lansaren.qsrv.hf.tickdb.pub.TickCursor;
import lansaren.qsrv.hf.tickdb.pub.topic.settings.TopicSettings;
import lansaren.securitymaster.InstrumentMetadataProvider;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * What the engine gives an algorithm: the order entry it sends to, the services it may use and
 * the channels of the tick database.
 */
public interface AlgorithmContext {

    /**
     * Alphanumeric-encoded by AlphanumericCodec, the same encoding as EmberService.EMBER_ID and
     * the TIMEBASE source id.
     */
    @Alphanumeric
    long getId();

    String getName();

    Log getLogger();

    /** Where the algorithm sends its order requests and the events of orders routed to it. */
    OrderMessageHandler getOMS();

    ShutdownResponseHandler getShutdownResponseHandler();

    BinaryMessageHandler getBinaryMessageHandler();

    SessionEventHandler getSessionEventHandler();

    EpochClock getClock();

    /**
     * A fixed set known at start-up; later instrument changes reach the algorithm through its
     * InstrumentUpdateHandler methods.
     */
    InstrumentSnapshot getInstrumentSnapshot();

    InstrumentMetadataProvider getRemoteSecurityMetadataProvider();

    PricingService getPricingService();

    @Nonnull
    CurrencyMetadataProvider getCurrencyMetadataProvider();

    /**
     * Poll it from the algorithm's worker thread, as MarketSupplier describes; it returns how many
     * messages it handed to the handler.
     */
    MarketSupplier getMarketSupplier();

    /** Null when the market supplier cannot change its instruments. */
    @Nullable
    MarketSubscription getMarketSubscription();

    @Nonnull
    CounterFactory getCounterFactory();

    CharSequenceSequence getRequestSequence();

    /**
     * One calendar per code string; the caller names the calendar it wants.
     */
    TradingCalendar getTradingCalendar(String calendarCode);

    ErrorThrottlerManager getErrorThrottlerManager();

    ExchangeFeesProvider getExchangeFeesProvider();

    @Nonnull
    MessageChannel<? super InstrumentMessage> createOutputChannel(String key);

    /**
     * The settings consumer may be null. When given, it receives a StreamOptions and a
     * LoadingOptions object to set. messageClasses is a varargs list of the message classes the
     * channel is declared with.
     */
    @Nonnull
    MessageChannel<? super InstrumentMessage> createOutputChannel(String key, @Nullable BiConsumer<StreamOptions, LoadingOptions> settingsConsumer, Class... messageClasses);

    /**
     * Same pattern as the channel overload, but the consumer receives TopicSettings instead of
     * StreamOptions.
     */
    @Nonnull
    MessageChannel<? super InstrumentMessage> createOutputTopic(String key, @Nullable BiConsumer<TopicSettings, LoadingOptions> settingsConsumer, Class... messageClasses);

    @Nonnull
    TickCursor createInputChannel(String streamKey);

    /**
     * from is a timestamp. The longer overload also narrows the cursor by type names and
     * instrument symbols.
     */
    @Nonnull
    TickCursor createInputChannel(String streamKey, @Timestamp long from, SelectionOptions options);

    @Nonnull
    TickCursor createInputChannel(String streamKey, @Timestamp long from, SelectionOptions options, String[] types, CharSequence[] instruments);

    /**
     * Unlike the cursors, each message read by poll is pushed to messageConsumer on the thread
     * that calls poll.
     */
    @Nonnull
    SourcePoller createInputPoller(String streamKey, Consumer<InstrumentMessage> messageConsumer);

    @Nonnull
    DXTickDB _getTimeBase();
}
