/*
 * Manages a market data cursor over a timebase, along with the reconnect backoff and the
 * connection listeners around it. open makes one connection attempt, and any failure becomes a
 * recorded backoff failure, a cursor close, a disconnect notification and a log entry. Subclasses
 * supply openCursor and closeCursor, and tryConnect opens only when the reconnect delay has
 * expired and the timebase reports itself connected. Listeners get onConnected after a cursor
 * opens and onDisconnected on every close or error.
 */
package lansaren.ember.service.algorithm.impl;

import lansaren.anvil.util.ReconnectDelay;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.delay.Delay;
import lansaren.ember.service.algorithm.MarketSupplier;
import lansaren.ember.util.ErrorThrottler;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.TypeLoader;
import lansaren.qsrv.hf.spi.conn.Disconnectable;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.ReaderClosedException;
import lansaren.util.concurrent.CursorIsClosedException;
import lansaren.util.vsocket.ChannelClosedException;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractMarketSupplier implements MarketSupplier {

    protected static final Log                  LOG = LogFactory.getLog(MarketSupplier.class);

    protected final DXTickDB                    timebase;
    private final Disconnectable                disconnectable;
    protected final ReconnectDelay              reconnectDelay;
    private final List<ConnectionListener>      listeners = new ArrayList<ConnectionListener>(4);
    protected final ErrorThrottler              errorThrottler;
    protected final TypeLoader                  typeLoader;

    protected AbstractMarketSupplier(DXTickDB timebase, EpochClock epochClock, Delay reconnectDelay, TypeLoader typeLoader, ErrorThrottler errorThrottler) {
        this.timebase = timebase;
        // Null when the timebase cannot report its connection state, in which case only the
        // reconnect delay gates connecting.
        this.disconnectable = timebase instanceof Disconnectable ? (Disconnectable) timebase : null;
        this.errorThrottler = errorThrottler;
        this.typeLoader = typeLoader;
        this.reconnectDelay = new ReconnectDelay(epochClock, reconnectDelay);
    }

    public final void open() {
        try {
            // Any Throwable, including one from openCursor or a listener, is caught here so open
            // never throws; the failure is passed to the backoff instead.
            tryConnect();
        } catch (Throwable e) {
            onConnectionError(e);
        }
    }

    @Override
    public final void close() {
        // Listeners are told of a disconnect even if no cursor was open.
        closeCursor();
        notifyDisconnected();
    }

    protected boolean tryConnect() {
        if (canConnect()) {
            // onSuccess runs only after the cursor opened and every listener was notified; if
            // either step throws, the attempt is never confirmed and onConnectionError records a
            // failure.
            reconnectDelay.onTry();
            openCursor();
            notifyConnected();
            reconnectDelay.onSuccess();
        }

        // Returns the isConnected result, not whether an attempt was made during this call.
        return isConnected();
    }

    protected void onConnectionError(Throwable e) {
        reconnectDelay.onFail();
        closeCursor();
        notifyDisconnected();
        logException(e);
    }

    protected abstract void openCursor();

    protected abstract void closeCursor();

    protected void logException(Throwable e) {
        // A closed cursor, channel or reader is logged as a lost connection with its message only;
        // any other error is logged with the full exception.
        if (e instanceof CursorIsClosedException || e instanceof ChannelClosedException || e instanceof ReaderClosedException)
            LOG.error("Timebase connection lost: %s").with(e.getMessage());
        else
            LOG.error("Error consuming market data: %s").with(e);
    }

    private boolean canConnect() {
        return reconnectDelay.expired() && (disconnectable == null || disconnectable.isConnected());
    }

    protected void verifyConnected() {
        if (!isConnected())
            throw new IllegalStateException("Not connected to timebase");
    }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    private void notifyConnected() {
        // The size is read once before the loop, so a listener added during notification is not
        // called in this pass.
        for (int i = 0, size = listeners.size(); i < size; i++) {
            listeners.get(i).onConnected();
        }
    }

    private void notifyDisconnected() {
        for (int i = 0, size = listeners.size(); i < size; i++) {
            listeners.get(i).onDisconnected();
        }
    }

}
