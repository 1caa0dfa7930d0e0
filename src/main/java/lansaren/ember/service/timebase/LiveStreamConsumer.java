/*
 * Keeps a TimeBase cursor open and feeds its messages to a subclass, reopening it after failures.
 * Each doWork call checks that the reconnect delay has expired and that the connection, if the
 * database reports one, is up. It then opens a cursor through the subclass, publishes it in the
 * volatile field, and blocks in consume until next returns null or throws. deactivate, called from
 * another thread, clears active and then closes the published cursor, which lets next end the loop
 * quietly. Errors from single messages are logged and skipped; connect or read errors count
 * against the delay and are logged.
 */
package lansaren.ember.service.timebase;

import lansaren.anvil.util.CloseHelper;
import lansaren.anvil.util.ReconnectDelay;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.concurrent.Worker;
import lansaren.anvil.util.delay.Delay;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.spi.conn.Disconnectable;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.ReaderClosedException;
import lansaren.qsrv.hf.tickdb.pub.query.InstrumentMessageSource;
import lansaren.util.concurrent.CursorIsClosedException;
import lansaren.util.io.UncheckedIOException;
import lansaren.util.vsocket.ChannelClosedException;

public abstract class LiveStreamConsumer implements Worker {
    protected static final Log       LOG = LogFactory.getLog(LiveStreamConsumer.class);

    protected final DXTickDB         timebase;
    protected final Disconnectable   disconnectable;
    protected final ReconnectDelay   reconnectDelay;

    protected volatile InstrumentMessageSource cursor;
    protected volatile boolean       active = true;

    public LiveStreamConsumer(DXTickDB timebase, EpochClock epochClock, Delay reconnectDelay) {
        this.timebase = timebase;
        // Only a Disconnectable database can report connection state; when this is null,
        // canConnect relies on the delay alone.
        this.disconnectable = timebase instanceof Disconnectable ? (Disconnectable) timebase : null;
        this.reconnectDelay = new ReconnectDelay(epochClock, reconnectDelay);
    }

    @Override
    public void onOpen() {}

    @Override
    public void onClose() {}

    @Override
    public int doWork() {
        // Returns 1 after any connect attempt, successful or not, and 0 while still waiting to
        // connect.
        int workDone = 0;

        if (canConnect()) {
            // Marks the attempt. onSuccess follows once a cursor is open while active, and onFail
            // follows on any throw.
            reconnectDelay.onTry();

            try {
                try (InstrumentMessageSource cursor = openCursor(timebase)) {
                    // Published so that deactivate can close it from another thread and interrupt
                    // a blocked read.
                    this.cursor = cursor;

                    // If deactivate ran while the cursor was opening, consuming is skipped and
                    // try-with-resources still closes the cursor.
                    if (active) {
                        reconnectDelay.onSuccess();
                        consume(cursor);
                    }
                }
            } catch (Throwable e) {
                // Any throw counts against the reconnect delay, including one raised mid-stream
                // while active.
                reconnectDelay.onFail();

                // Whatever happens during connect or consume - we log error and proceed
                if (e instanceof ReaderClosedException ||
                    e instanceof UncheckedIOException && e.getCause() instanceof ChannelClosedException) {

                    // A closed reader, or an I/O error wrapping a closed channel, is treated as
                    // the connection going down. It is logged as a warning and not passed to
                    // logException.
                    LOG.warn("Timebase connection is down: %s").with(e.getMessage());
                } else {
                    logException(e);
                }
            } finally {
                // Cleared after the cursor is closed, so a later deactivate does not reach a
                // cursor from a finished attempt.
                this.cursor = null;
            }

            workDone = 1;
        }

        return workDone;
    }

    protected abstract InstrumentMessageSource openCursor(DXTickDB timebase) throws Exception;

    @Override
    public boolean active() {
        return active;
    }

    @Override
    public void deactivate() {
        // Stop the consumer cycle and close the current cursor to interrupt reading
        this.active = false;

        // Runs after active is cleared, so when the interrupted read ends with a closed-cursor
        // exception or false, next turns it into null instead of raising.
        CloseHelper.close(cursor);
    }

    protected void consume(InstrumentMessageSource cursor) {
        InstrumentMessage message;

        // next returns null only once active is false; its exceptions propagate out to doWork,
        // which reconnects.
        while ((message = next(cursor)) != null) {
            try {
                onMessage(message);
            } catch (Throwable e) {
                // Here we have LOWEST possible handling of exception
                // We guard do-not-die
                onMessageError(message, e);
            }
        }
    }

    protected void onMessageError(InstrumentMessage message, Throwable e) {
        // Logged at info level and swallowed, so the loop goes on with the next message.
        LOG.info("Error handling data: %s. Exception: %s").with(message).with(e);
    }

    protected InstrumentMessage next(InstrumentMessageSource cursor) {

        try {
            if (cursor.next()) {
                return cursor.getMessage();
            }

            // A false from next on a live cursor while active is unexpected, so it is thrown to
            // end the session and force a reconnect.
            if (active) {
                throw new IllegalStateException("cursor.next() returned false in active state");
            }
        } catch (CursorIsClosedException | ReaderClosedException e) {
            // Closed-cursor exceptions are rethrown only while active; after deactivate they come
            // from the deliberate close.
            if (active) {
                throw e;
            }
        }

        return null;
    }

    protected boolean canConnect() {
        // Both must hold: the delay has expired, and either there is no connection state to check
        // or the database reports connected.
        return reconnectDelay.expired() && (disconnectable == null || disconnectable.isConnected());
    }

    protected abstract void onMessage(InstrumentMessage message);

    /**
     * Gets the errors doWork does not classify as a lost connection. An UncheckedIOException with
     * any cause other than a closed channel is logged here as a lost connection. It runs inside
     * doWork's catch, before the finally clears the cursor field.
     */
    protected void logException(Throwable e) {
        if (e instanceof UncheckedIOException)
            LOG.error("Timebase connection lost: %s").with(e.getMessage());
        else if (e instanceof ReaderClosedException)
            LOG.warn("Stream \"%s\" schema changed").with(cursor.getCurrentStreamKey());
        else
            LOG.error("Error consuming live data from Timebase: %s").with(e);
    }

}
