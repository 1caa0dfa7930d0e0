/*
 * Reads settlement-price messages from TimeBase and hands each one to a consumer supplied by the
 * caller. The constructor turns the subscription's stream keys, symbols and message types into
 * arrays once. The clock and reconnect delay go to the LiveStreamConsumer base. The overridden
 * hooks openCursor and onMessage supply the selection to read and the handling of each message
 * read.
 */
package lansaren.ember.service.price;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.delay.Delay;
import lansaren.ember.service.timebase.LiveStreamConsumer;
import lansaren.ember.service.timebase.TimebaseUtil;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.SelectionOptions;
import lansaren.qsrv.hf.tickdb.pub.TickStream;
import lansaren.qsrv.hf.tickdb.pub.query.InstrumentMessageSource;

import java.util.function.Consumer;

public class SettlementPricesConsumer extends LiveStreamConsumer {
    private final String[] streamKeys;
    private final String[] symbols;
    private final String[] messageTypes;
    private final Consumer<InstrumentMessage> messageConsumer;

    public SettlementPricesConsumer(DXTickDB timebase,
                                    PricingServiceSettings.Subscription subscription,
                                    EpochClock epochClock,
                                    Delay reconnectDelay,
                                    Consumer<InstrumentMessage> messageConsumer) {
        super(timebase, epochClock, reconnectDelay);
        // Converted once here, so every call to openCursor reuses the same arrays.
        streamKeys = TimebaseUtil.toArray(subscription.getStreams());
        symbols = TimebaseUtil.toArray(subscription.getSymbols());
        messageTypes = TimebaseUtil.toArray(subscription.getTypes());
        this.messageConsumer = messageConsumer;
    }

    @Override
    protected InstrumentMessageSource openCursor(DXTickDB timebase) throws Exception {
        SelectionOptions options = new SelectionOptions(
                false,
                true
        );
        options.rebroadcast = true;
        return timebase.select(
                Long.MIN_VALUE + 1,
                options,
                messageTypes,
                symbols,
                (TickStream[]) TimebaseUtil.getStreams(timebase, streamKeys)
        );
    }

    @Override
    protected void onMessage(InstrumentMessage message) {
        // Each message is passed straight on; any filtering beyond message type and symbol is left
        // to the consumer.
        messageConsumer.accept(message);
    }
}
