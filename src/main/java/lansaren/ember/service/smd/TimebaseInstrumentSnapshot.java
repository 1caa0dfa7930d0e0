/*
 * Loads a one-time snapshot of instrument definitions from a TimeBase stream during construction
 * and hands the resulting list to the base snapshot class. The static query step runs a select
 * over the stream, optionally narrowed by a QQL where clause, while it holds a read lock on that
 * stream. Each returned message whose symbol passes the symbol predicate goes to an
 * InstrumentHandlerInvoker, with an InstrumentCollector as the handler. The collector appends a
 * newly built mutable update to the shared list for each callback, and that list becomes the
 * snapshot.
 */
package lansaren.ember.service.smd;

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
import lansaren.ember.message.smd.MutableBondUpdate;
import lansaren.ember.message.smd.MutableCfdUpdate;
import lansaren.ember.message.smd.MutableCurrencyUpdate;
import lansaren.ember.message.smd.MutableCustomInstrumentUpdate;
import lansaren.ember.message.smd.MutableEquityUpdate;
import lansaren.ember.message.smd.MutableEtfUpdate;
import lansaren.ember.message.smd.MutableFutureUpdate;
import lansaren.ember.message.smd.MutableIndexUpdate;
import lansaren.ember.message.smd.MutableOptionUpdate;
import lansaren.ember.message.smd.MutableSyntheticUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.service.AbstractInstrumentSnapshot;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.timebase.TimebaseUtil;
import lansaren.qsrv.hf.pub.RawMessage;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.DXTickStream;
import lansaren.qsrv.hf.tickdb.pub.SelectionOptions;
import lansaren.qsrv.hf.tickdb.pub.lock.DBLock;
import lansaren.qsrv.hf.tickdb.pub.lock.LockType;
import lansaren.qsrv.hf.tickdb.pub.query.InstrumentMessageSource;
import lansaren.qsrv.hf.tickdb.pub.query.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class TimebaseInstrumentSnapshot extends AbstractInstrumentSnapshot {
    public TimebaseInstrumentSnapshot(
        DXTickDB timebase,
        String stream,
        String qqlFilter,
        Predicate<CharSequence> instrumentFilter,
        CurrencyMetadataProvider currencyMetadataProvider
    ) {
        // The whole query runs inside the constructor. A missing stream or a failed query
        // therefore surfaces as an exception from construction, and no partially filled snapshot
        // is created.
        super(queryInstruments(timebase, stream, qqlFilter, instrumentFilter, currencyMetadataProvider));
    }

    private static List<InstrumentUpdate> queryInstruments(
        DXTickDB timebase,
        String stream,
        String qqlFilter,
        Predicate<CharSequence> instrumentFilter,
        CurrencyMetadataProvider currencyMetadataProvider
    ) {
        // The collector writes into this exact list, which is also the return value. Whatever
        // callbacks fire during the loop is what the snapshot holds, in cursor order.
        final List<InstrumentUpdate> instruments = new ArrayList<>();
        final InstrumentCollector collector = new InstrumentCollector(instruments);

        final String query = query(stream, qqlFilter);
        final InstrumentHandlerInvoker invoker = new InstrumentHandlerInvoker(currencyMetadataProvider);
        final SelectionOptions options = new SelectionOptions(true, false);

        final DXTickStream source = timebase.getStream(stream);

        // A null stream fails fast, before any lock is taken or query is run.
        if (source == null) {
            throw new IllegalStateException("TimeBase must have Security Metadata Stream");
        }

        // The lock is taken before the query opens and is released in the finally block, after
        // try-with-resources has closed the cursor, so it covers the whole read. If executeQuery
        // itself throws, the finally block still releases it.
        final DBLock lock = source.lock(LockType.READ);

        try (final InstrumentMessageSource cursor = timebase.executeQuery(query, options, new Parameter[0])) {
            while (cursor.next()) {
                final RawMessage message = (RawMessage) cursor.getMessage();
                // Symbol filtering happens on the client side, after the query's QQL filter has
                // already applied. A rejected message is skipped without being passed to the
                // invoker.
                if (instrumentFilter.test(message.getSymbol())) {
                    invoker.invoke(message, collector);
                }
            }
        } finally {
            lock.release();
        }

        return instruments;
    }

    /**
     * Builds the QQL text. With a null filter only the stream selection remains. A filter of
     * symbol == 'A' yields the stream selection followed by " where symbol == 'A'". The filter is
     * appended verbatim, so it must be a valid QQL condition.
     */
    private static String query(String stream, String qqlFilter) {
        return "select * from " + TimebaseUtil.toValidIdentifier(stream) +
            (qqlFilter == null ? "" : " where " + qqlFilter);
    }

    /**
     * Turns each typed callback into a list entry. Every method builds a new Mutable instance from
     * its argument and appends that instance, so the list holds its own objects rather than the
     * callback argument. One method exists per instrument kind, ten in all.
     */
    private static final class InstrumentCollector implements InstrumentUpdateHandler {
        private final List<InstrumentUpdate> instruments;

        public InstrumentCollector(List<InstrumentUpdate> instruments) {
            this.instruments = instruments;
        }

        @Override
        public void onBondUpdate(BondUpdate update) {
            MutableBondUpdate copy = new MutableBondUpdate(update);
            instruments.add(copy);
        }

        @Override
        public void onCfdUpdate(CfdUpdate update) {
            MutableCfdUpdate copy = new MutableCfdUpdate(update);
            instruments.add(copy);
        }

        @Override
        public void onCurrencyUpdate(CurrencyUpdate update) {
            MutableCurrencyUpdate copy = new MutableCurrencyUpdate(update);
            instruments.add(copy);
        }

        @Override
        public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
            MutableCustomInstrumentUpdate copy = new MutableCustomInstrumentUpdate(update);
            instruments.add(copy);
        }

        @Override
        public void onEquityUpdate(EquityUpdate update) {
            MutableEquityUpdate copy = new MutableEquityUpdate(update);
            instruments.add(copy);
        }

        @Override
        public void onEtfUpdate(EtfUpdate update) {
            MutableEtfUpdate copy = new MutableEtfUpdate(update);
            instruments.add(copy);
        }

        @Override
        public void onFutureUpdate(FutureUpdate update) {
            MutableFutureUpdate copy = new MutableFutureUpdate(update);
            instruments.add(copy);
        }

        @Override
        public void onIndexUpdate(IndexUpdate update) {
            MutableIndexUpdate copy = new MutableIndexUpdate(update);
            instruments.add(copy);
        }

        @Override
        public void onOptionUpdate(OptionUpdate update) {
            MutableOptionUpdate copy = new MutableOptionUpdate(update);
            instruments.add(copy);
        }

        @Override
        public void onSyntheticUpdate(SyntheticUpdate update) {
            MutableSyntheticUpdate copy = new MutableSyntheticUpdate(update);
            instruments.add(copy);
        }
    }
}
