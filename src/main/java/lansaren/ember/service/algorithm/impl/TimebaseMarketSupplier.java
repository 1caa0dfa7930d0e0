/*
 * Streams live market messages from one or more TimeBase streams to a MarketMessageHandler,
 * selecting either a fixed symbol list or every symbol. poll connects through tryConnect whenever
 * no cursor is open, then takes up to messageLimit messages without blocking and hands each to the
 * handler. Any Throwable during connect or read goes to onConnectionError. openCursor and
 * closeCursor set and clear the cursor and availabilityCursor references together, and isConnected
 * simply checks that the cursor is set. subscribe and unsubscribe change the entity set of the
 * open cursor, but only when the supplier was built with an explicit symbol list.
 */
package lansaren.ember.service.algorithm.impl;

import lansaren.anvil.util.CloseHelper;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.delay.Delay;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.MarketMessageHandler;
import lansaren.ember.service.algorithm.MarketSubscription;
import lansaren.ember.service.timebase.TimebaseUtil;
import lansaren.ember.util.ErrorThrottler;
import lansaren.qsrv.hf.pub.ChannelPerformance;
import lansaren.qsrv.hf.pub.InstrumentKey;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.qsrv.hf.pub.TypeLoader;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.DXTickStream;
import lansaren.qsrv.hf.tickdb.pub.SelectionOptions;
import lansaren.qsrv.hf.tickdb.pub.TickCursor;
import lansaren.qsrv.hf.tickdb.pub.TickStream;
import lansaren.qsrv.hf.tickdb.pub.query.InstrumentMessageSource;
import lansaren.util.concurrent.IntermittentlyAvailableCursor;
import lansaren.util.concurrent.NextResult;

import java.util.Collections;
import java.util.List;

/**
 * Provides market data via Timebase
 */
public final class TimebaseMarketSupplier extends AbstractMarketSupplier  implements MarketSubscription {
    /**
     * Empty list, not null, when the supplier was built for all symbols, so getSymbols never
     * returns null.
     */
    private final List<String> symbols;
    private final List<String> streams;
    /**
     * Converted from the caller's list once in the constructor; null stays null and is passed
     * as-is to timebase.select as the message type filter.
     */
    private final String[] messageTypes;

    /**
     * Only affects what isSubscribedToAllInstruments reports; it plays no part in how the cursor
     * is selected.
     */
    private final boolean subscribeToAllInstruments;

    /**
     * One key object is filled in and passed to the cursor on every subscribe or unsubscribe call
     * instead of allocating a new one each time.
     */
    private final InstrumentKey instrumentKey = new InstrumentKey();

    /**
     * After openCursor this and cursor refer to the same object, one typed for nextIfAvailable and
     * one for getMessage and entity changes; both are null while disconnected.
     */
    private IntermittentlyAvailableCursor availabilityCursor;
    private InstrumentMessageSource cursor;
    /**
     * Set only from whether symbols was null at construction; nothing later sets it to true.
     */
    private boolean subscribedToAll;

    /**
     * @deprecated use {@link #TimebaseMarketSupplier(DXTickDB, List, List, List, boolean, TypeLoader, EpochClock, Delay, ErrorThrottler)}
     */
    @Deprecated
    public TimebaseMarketSupplier(DXTickDB tb, List<String> streams, List<String> symbols, List<String> messageTypes,
                                  TypeLoader typeLoader, InstrumentSnapshot instrumentSnapshot, EpochClock epochClock,
                                  Delay reconnectDelay, ErrorThrottler errorThrottler) {
        // The instrumentSnapshot argument is not used, and subscribeToAllInstruments is passed as
        // false.
        this(tb, streams, symbols, messageTypes, false, typeLoader, epochClock, reconnectDelay, errorThrottler);
    }

    public TimebaseMarketSupplier(DXTickDB tb, List<String> streams, List<String> symbols, List<String> messageTypes,
                                  boolean subscribeToAllInstruments, TypeLoader typeLoader, EpochClock epochClock,
                                  Delay reconnectDelay, ErrorThrottler errorThrottler) {
        super(tb, epochClock, reconnectDelay, typeLoader, errorThrottler);

        this.streams = streams;
        this.messageTypes =  messageTypes != null ? messageTypes.toArray(new String[0]) : null;

        // A null symbol list means every symbol in the selected streams.
        this.subscribedToAll = symbols == null;
        this.symbols = subscribedToAll ? Collections.emptyList() : symbols;

        this.subscribeToAllInstruments = subscribeToAllInstruments;
    }

    public TimebaseMarketSupplier(DXTickDB tb, String stream, TypeLoader typeLoader, EpochClock epochClock,
                                  Delay reconnectDelay, ErrorThrottler errorThrottler) {

        // One stream, all symbols (null list), no message type filter (null list), and
        // subscribeToAllInstruments true.
        this(tb, Collections.singletonList(stream), null, null, true,
                typeLoader, epochClock, reconnectDelay, errorThrottler);
    }

    public List<String> getSources() {
        return streams;
    }

    public List<String> getSymbols() {
        return symbols;
    }

    public boolean isSubscribedToAll() {
        return subscribedToAll;
    }

    public boolean isSubscribedToAllInstruments() {
        // True if either the whole-stream selection or the constructor flag applies.
        return subscribedToAll || subscribeToAllInstruments;
    }

    public void subscribe(CharSequence symbol, InstrumentType instrumentType) {
        // With an all-symbol selection, per-symbol calls only log a warning and leave the cursor
        // untouched.
        if (subscribedToAll)
            LOG.warn("Attempt to subscribe for symbol %s when we already subscribed for all").
                with(symbol);
        else {
            verifyConnected();

            subscribedToAll = false;
            // The same key instance is handed to addEntity on each call, with its symbol and type
            // overwritten first.
            instrumentKey.symbol = symbol;
            instrumentKey.instrumentType = instrumentType;
            cursor.addEntity(instrumentKey);
        }
    }

    public void unsubscribe(CharSequence symbol, InstrumentType instrumentType) {
        if (subscribedToAll)
            LOG.warn("Attempt to unsubscribe for single symbol %s when we subscribed for all").
                    with(symbol);
        else {
            verifyConnected();

            subscribedToAll = false;
            instrumentKey.symbol = symbol;
            instrumentKey.instrumentType = instrumentType;
            cursor.removeEntity(instrumentKey);
        }
    }

    @Override
    public int poll(MarketMessageHandler handler, int messageLimit) {
        int messageRead = 0;

        try {
            // Lazy connect: while no cursor is open, each poll tries once and reports 0 messages
            // if that attempt fails.
            if (cursor == null) {
                if (!tryConnect())
                    return 0;
            }

            messageRead = pollMessages(handler, messageLimit);

        } catch (Throwable e) {
            // messageRead is assigned only after pollMessages returns, so if it throws after, say,
            // 4 messages were handled, this poll still returns 0.
            onConnectionError(e);
        }

        return messageRead;
    }

    @Override
    public boolean isConnected() {
        return cursor != null;
    }

    @Override
    protected void openCursor() {
        // The selected cursor must implement IntermittentlyAvailableCursor, otherwise the cast
        // below throws ClassCastException inside openCursor.
        InstrumentMessageSource cursor = createCursor();

        // the selected cursor is expected to be intermittently available
        this.availabilityCursor = (IntermittentlyAvailableCursor) cursor;
        this.cursor = cursor;
    }

    private InstrumentMessageSource createCursor() {
        SelectionOptions options = new SelectionOptions(false, true);
        options.channelPerformance = ChannelPerformance.MIN_CPU_USAGE;
        // Messages that arrive late and out of time order are still delivered rather than dropped.
        options.allowLateOutOfOrder = true;
        options.typeLoader = typeLoader;

        TickCursor cursor;
        DXTickStream[] tickStreams = TimebaseUtil.getStreams(timebase, streams);

        // The symbol filter is null for an all-symbol selection; otherwise the fixed list becomes
        // the initial entity set that subscribe and unsubscribe later adjust.
        cursor = timebase.select(Long.MIN_VALUE + 1, options, this.messageTypes,
                subscribedToAll ? null : symbols.toArray(new CharSequence[0]), (TickStream[]) tickStreams);

        // The listener does nothing because pollMessages checks availability itself through
        // nextIfAvailable on every call.
        cursor.setAvailabilityListener(
                () -> { }
        );

        return cursor;
    }

    @Override
    protected void closeCursor() {
        CloseHelper.quietClose(availabilityCursor);
        CloseHelper.quietClose(cursor);

        // Clearing both references makes isConnected false, so the next poll goes through
        // tryConnect again.
        availabilityCursor = null;
        cursor = null;
    }


    private int pollMessages(MarketMessageHandler service, int messageLimit) {
        int messageRead;

        // Stops at the limit or at the first empty read; for example, with a limit of 10 and 3
        // messages available, the loop handles 3 and returns 3.
        for (messageRead = 0; messageRead < messageLimit; ++messageRead) {
            InstrumentMessage message = next();

            if (message == null)
                break;

            onMessage(service, message);
        }

        return messageRead;
    }

    private InstrumentMessage next() {
        // OK yields the current message, END_OF_CURSOR is treated as an error, and any other
        // result means nothing is available right now.
        NextResult result = availabilityCursor.nextIfAvailable();
        if (result == NextResult.OK) {
            return cursor.getMessage();
        } else if (result == NextResult.END_OF_CURSOR) {
            // The exception reaches the catch in poll and so is treated like a connection failure.
            throw new IllegalStateException("Unexpected end of live cursor");
        }
        else
            return null;
    }

    /**
     * Handler exceptions are caught per message so they do not reach poll's catch and trigger a
     * reconnect; logging is limited by errorThrottler.checkLimit.
     */
    private void onMessage(MarketMessageHandler service, InstrumentMessage message) {
        try {
            service.onMarketMessage(message);
        } catch (Exception e) {
            if (errorThrottler.checkLimit())
                LOG.error("Service threw exception: %s").with(e);
        }
    }
}
