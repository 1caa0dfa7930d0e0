/*
 * Polls one Timebase topic on a worker and feeds every message to a MarketDataProcessor. It
 * connects on open and then in doWork whenever no poller exists. Any error closes and drops the
 * poller, and reconnecting waits on the ReconnectDelay. Connection attempts are also held back
 * while a Disconnectable database reports that it is not connected.
 */
package lansaren.ember.service.price;

import lansaren.anvil.util.CloseHelper;
import lansaren.anvil.util.ReconnectDelay;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.concurrent.AbstractWorker;
import lansaren.anvil.util.delay.Delay;
import lansaren.ember.timebase.util.ParentIgnoringTypeLoader;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.spi.conn.Disconnectable;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.topic.ConsumerPreferences;
import lansaren.qsrv.hf.tickdb.pub.topic.MessagePoller;
import lansaren.qsrv.hf.tickdb.pub.topic.MessageProcessor;
import lansaren.util.io.UncheckedIOException;

final class TimebaseTopicPriceConsumer extends AbstractWorker {

    private static final Log LOG = LogFactory.getLog(TimebaseTopicPriceConsumer.class);

    /**
     * Caps each doWork call at 64 messages, so one call never drains an unbounded backlog.
     */
    private static final int POLL_LIMIT = 64;


    private final DXTickDB timebase;
    private final Disconnectable disconnectable;

    private final String topic;
    private final MessageProcessor processor;

    private final ReconnectDelay reconnectDelay;


    /**
     * A null poller means the consumer is disconnected. It is set only in connect and cleared in
     * onConnectionError.
     */
    private MessagePoller poller;


    public TimebaseTopicPriceConsumer(DXTickDB timebase, String topic, MarketDataProcessor processor, EpochClock epochClock, Delay reconnectDelay) {
        this.timebase = timebase;
        this.disconnectable = timebase instanceof Disconnectable ? (Disconnectable) timebase : null;

        this.topic = topic;
        // The method reference adapts MarketDataProcessor to the topic API's MessageProcessor
        // interface.
        this.processor = processor::process;

        this.reconnectDelay = new ReconnectDelay(epochClock, reconnectDelay);
    }


    @Override
    public void onOpen() {
        try {
            // A failed first attempt is recorded the same way as a later one, so open itself does
            // not throw.
            tryConnect();
        } catch (Throwable error) {
            onConnectionError(error);
        }
    }

    @Override
    public void onClose() {
        CloseHelper.close(poller);
    }


    @Override
    public int doWork() {
        int work = 0;

        try {
            // The check short-circuits, so an existing poller skips the connection attempt. The
            // count returned by processMessages is reported as the work done.
            if (poller != null || tryConnect()) {
                work = poller.processMessages(POLL_LIMIT, processor);
            }
        } catch (Throwable error) {
            onConnectionError(error);
        }

        return work;
    }

    private boolean tryConnect() {
        if (canConnect()) {
            // onTry is called before connecting and onSuccess only after connect returns. If
            // connect throws, onSuccess is skipped, and the caller's catch calls onFail.
            reconnectDelay.onTry();
            connect();
            reconnectDelay.onSuccess();
        }
        // A false result means the attempt was not allowed yet. A failed attempt throws instead of
        // returning.
        return poller != null;
    }

    private boolean canConnect() {
        return reconnectDelay.expired() && (disconnectable == null || disconnectable.isConnected());
    }

    private void connect() {
        // The casts keep the chained setter calls typed as ConsumerPreferences.
        ConsumerPreferences preferences = (ConsumerPreferences)
            ((ConsumerPreferences) new ConsumerPreferences()
                    .setRaw(false))
                    .setTypeLoader(ParentIgnoringTypeLoader.INSTANCE);

        poller = timebase.getTopicDB().createPollingConsumer(topic, preferences);
    }

    private void onConnectionError(Throwable e) {
        // The failure is recorded first so the next canConnect waits for the delay. Clearing the
        // poller makes doWork try to reconnect later.
        reconnectDelay.onFail();
        CloseHelper.close(poller);
        poller = null;
        logError(e);
    }

    private static void logError(Throwable e) {
        // Connection loss logs only the message text. Any other error is logged with the whole
        // exception.
        if (e instanceof UncheckedIOException) {
            LOG.error("Timebase connection lost: %s").with(e.getMessage());
        } else {
            LOG.error("Error consuming live data from Timebase Topic: %s").with(e);
        }
    }

}
