/*
 * Streams instrument metadata from a live Timebase query and forwards each changed instrument to
 * an InstrumentUpdateHandler. The query reads one stream with an optional filter. Each message is
 * decoded by an InstrumentHandlerInvoker and then passes through a Tracker. The Tracker holds the
 * latest update per symbol, seeded from an initial snapshot, and drops any update equal to the one
 * it already holds. Opening a cursor also resets the invoker's decoders, and any error while
 * processing a message is rethrown as an IllegalStateException.
 */
package lansaren.ember.service.smd;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.delay.Delay;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.timebase.LiveQueryConsumer;
import lansaren.ember.timebase.util.ParentIgnoringTypeLoader;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.pub.RawMessage;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.SelectionOptions;
import lansaren.qsrv.hf.tickdb.pub.query.InstrumentMessageSource;
import lansaren.qsrv.hf.tickdb.pub.query.Parameter;
import lansaren.util.collections.CharSeqToObjMap;

import java.util.Collections;
import java.util.function.Consumer;

public final class TimebaseInstrumentConsumer extends LiveQueryConsumer {

    private static final String QUERY_TEMPLATE = "select * from live (%s) %s";

    private final InstrumentUpdateHandler handler;
    private final InstrumentHandlerInvoker invoker;

    public TimebaseInstrumentConsumer(InstrumentSnapshot snapshot, DXTickDB timebase, String stream, String filter,
        InstrumentUpdateHandler handler, EpochClock clock, CurrencyMetadataProvider currencyMetadataProvider, Delay reconnectDelay) {

        // The query is fixed at construction and always reads only the single stream given here,
        // together with the filter.
        super(timebase, query(QUERY_TEMPLATE, Collections.singletonList(stream), filter), clock, reconnectDelay);

        // The caller's handler is wrapped, so every decoded update passes the Tracker's change
        // check before it reaches that handler.
        this.handler = new Tracker(snapshot, handler);
        this.invoker = new InstrumentHandlerInvoker(currencyMetadataProvider);
    }

    @Override
    protected void onMessage(InstrumentMessage message) {
        // The cast requires the cursor to yield RawMessage instances; any other message class
        // throws ClassCastException here.
        invoker.invoke((RawMessage) message, handler);
    }

    @Override
    public InstrumentMessageSource openCursor(DXTickDB timebase, String query) throws Exception {
        final SelectionOptions options = new SelectionOptions(true, true);
        options.typeLoader = ParentIgnoringTypeLoader.INSTANCE;
        options.allowLateOutOfOrder = true;

        final InstrumentMessageSource cursor = timebase.executeQuery(query, options, new Parameter[0]);
        // Decoders are reset after every successful query, including each re-open, so a new cursor
        // starts with fresh decoder state. If executeQuery throws, the reset is skipped.
        invoker.reuse();
        return cursor;
    }

    @Override
    protected void onMessageError(InstrumentMessage message, Throwable e) {
        // The original throwable is kept as the exception's cause.
        throw new IllegalStateException("Error processing instrument message (will attempt to recreate cursor): %s", e);
    }

    /**
     * Deduplicating wrapper keyed by symbol: each callback forwards to the wrapped handler only
     * when updateInstrument reports a change.
     */
    private static class Tracker implements InstrumentUpdateHandler {

        private final CharSeqToObjMap<CharSequence, InstrumentUpdate> map;
        private final InstrumentUpdateHandler handler;

        public Tracker(InstrumentSnapshot provider, InstrumentUpdateHandler handler) {
            final CharSeqToObjMap<CharSequence, InstrumentUpdate> map = new CharSeqToObjMap<>();
            // Seeds the map from the snapshot, so an update equal to its snapshot entry is never
            // forwarded. If the snapshot holds the same symbol twice, the later entry wins.
            provider.forEach((Consumer<InstrumentUpdate>) update -> map.put(update.getSymbol(), update));

            this.map = map;
            this.handler = handler;
        }

        @Override
        public void onBondUpdate(BondUpdate update) {
            if (updateInstrument(update))
                handler.onBondUpdate(update);
        }

        @Override
        public void onCfdUpdate(CfdUpdate update) {
            if (updateInstrument(update))
                handler.onCfdUpdate(update);
        }

        @Override
        public void onCurrencyUpdate(CurrencyUpdate update) {
            if (updateInstrument(update))
                handler.onCurrencyUpdate(update);
        }

        @Override
        public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
            if (updateInstrument(update))
                handler.onCustomInstrumentUpdate(update);
        }

        @Override
        public void onEquityUpdate(EquityUpdate update) {
            if (updateInstrument(update))
                handler.onEquityUpdate(update);
        }

        @Override
        public void onEtfUpdate(EtfUpdate update) {
            if (updateInstrument(update))
                handler.onEtfUpdate(update);
        }

        @Override
        public void onFutureUpdate(FutureUpdate update) {
            if (updateInstrument(update))
                handler.onFutureUpdate(update);
        }

        @Override
        public void onIndexUpdate(IndexUpdate update) {
            if (updateInstrument(update))
                handler.onIndexUpdate(update);
        }

        @Override
        public void onOptionUpdate(OptionUpdate update) {
            if (updateInstrument(update))
                handler.onOptionUpdate(update);
        }

        @Override
        public void onSyntheticUpdate(SyntheticUpdate update) {
            if (updateInstrument(update))
                handler.onSyntheticUpdate(update);
        }

        private boolean updateInstrument(InstrumentUpdate next) {
            // Example: the snapshot holds EUR/USD and an equal EUR/USD update arrives, so this
            // returns false and the handler is not called. A changed EUR/USD update, or a symbol
            // not yet in the map, is copied, stored and returns true.
            final InstrumentUpdate previous = map.get(next.getSymbol(), null);
            if (previous != null && next.equals(previous))
                return false;

            // A copy is stored, so changes made to the passed-in update after this call do not
            // affect later comparisons, and the copy's own symbol is used as the key.
            final InstrumentUpdate copy = next.copy();
            map.put(copy.getSymbol(), copy);

            return true;
        }
    }
}
