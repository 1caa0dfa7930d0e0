/*
 * Reads market data from a set of named Timebase streams, filtered by symbols and message types,
 * and hands every message to one MarketDataProcessor. The base LiveStreamConsumer calls openCursor
 * with the database and then delivers messages through onMessage. The reconnect delay and clock
 * passed to the constructor go to the base class.
 */
package lansaren.ember.service.price;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.delay.Delay;
import lansaren.ember.service.timebase.LiveStreamConsumer;
import lansaren.ember.service.timebase.TimebaseUtil;
import lansaren.ember.timebase.util.ParentIgnoringTypeLoader;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.ChannelPerformance;
import lansaren.qsrv.hf.pub.ChannelQualityOfService;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.DXTickStream;
import lansaren.qsrv.hf.tickdb.pub.SelectionOptions;
import lansaren.qsrv.hf.tickdb.pub.TickStream;
import lansaren.qsrv.hf.tickdb.pub.query.InstrumentMessageSource;

import java.util.Arrays;

final class TimebasePriceConsumer extends LiveStreamConsumer {

    private static final Log LOG = LogFactory.getLog(TimebasePriceConsumer.class);

    /**
     * The stream names, symbols and types arrays are kept as given and passed to select on every
     * openCursor call.
     */
    private final String[]              streams;
    private final String[]              symbols;
    private final String[]              types;
    private final MarketDataProcessor   processor;


    TimebasePriceConsumer(String[] streams, String[] symbols, String[] types, MarketDataProcessor processor,
                          DXTickDB timebase, EpochClock epochClock, Delay reconnectDelay) {
        super(timebase, epochClock, reconnectDelay);
        this.streams = streams;
        this.symbols = symbols;
        this.types = types;
        this.processor = processor;
    }

    @Override
    protected void onMessage(InstrumentMessage message) {
        // Each message goes straight to the processor on the thread that calls onMessage.
        processor.process(message);
    }

    @Override
    protected InstrumentMessageSource openCursor(DXTickDB timebase) throws Exception {
        // Names that do not resolve to streams are left out. The exception is thrown only when
        // none of them exist.
        DXTickStream[] streams = TimebaseUtil.getStreams(timebase, this.streams);

        if (streams.length == 0) {
            throw new IllegalArgumentException("There are no market data streams for Pricing Service to use. " +
                    "Looks like none of these streams exist: " + Arrays.toString(this.streams));
        }

        // Reads from just above Long.MIN_VALUE, with the live options built below, across every
        // resolved stream.
        return timebase.select(
                Long.MIN_VALUE + 1,
                createLiveSelectionOptions(),
                types,
                symbols,
                (TickStream[]) streams
        );
    }

    private static SelectionOptions createLiveSelectionOptions() {
        // These options allow late out-of-order messages, favour throughput and low CPU use, and
        // load types through ParentIgnoringTypeLoader.
        SelectionOptions o = new SelectionOptions(false, true);
        o.allowLateOutOfOrder = true;
        o.channelQOS = ChannelQualityOfService.MAX_THROUGHPUT;
        o.channelPerformance = ChannelPerformance.MIN_CPU_USAGE;
        o.typeLoader = ParentIgnoringTypeLoader.INSTANCE;
        return o;
    }

}
