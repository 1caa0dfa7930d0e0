/*
 * Wraps a TimeBase loader for one stream so that sending survives a disconnect. It keeps the
 * database and stream key rather than the stream itself, drops the loader on disconnect, and
 * builds a new one with the same options on reconnect or on the next send. A send made while no
 * stream is found is silently discarded.
 */
package lansaren.ember.service.algorithm.impl;

import lansaren.anvil.util.CloseHelper;
import lansaren.data.stream.MessageChannel;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.DXTickStream;
import lansaren.qsrv.hf.tickdb.pub.LoadingOptions;
import lansaren.qsrv.hf.tickdb.pub.TickLoader;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class AutoRecoveringLoader implements MessageChannel<InstrumentMessage> {
    private final LoadingOptions options;
    private final DXTickDB timebase;
    private final String streamKey;
    /**
     * Null after a disconnect, or when recreation found no stream; it is not final because it gets
     * replaced.
     */
    private TickLoader<InstrumentMessage> loader;

    public AutoRecoveringLoader(@Nonnull DXTickStream stream) {
        this(stream, null);
    }

    public AutoRecoveringLoader(@Nonnull DXTickStream stream, @Nullable LoadingOptions options) {
        this.timebase   = stream.getDB();
        this.streamKey  = stream.getKey();
        this.options    = options;
        this.loader     = stream.createLoader(options);
    }

    public void onTimeBaseDisconnected() {
        this.loader = null;
    }

    public void onTimeBaseReconnected() {
        if (this.loader == null)
            recreateLoader();
    }

    private void recreateLoader() {
        DXTickStream stream = this.timebase.getStream(streamKey);
        // If getStream returns null, the loader stays null and the next send or reconnect tries
        // again.
        if (stream != null)
            this.loader = stream.createLoader(options);
    }

    @Override
    public void send(InstrumentMessage msg) {
        if (this.loader == null)
            recreateLoader();

        // Checked again because recreateLoader may have left the loader null, in which case the
        // message is dropped.
        if (this.loader != null)
            this.loader.send(msg);
    }

    public void close() {
        // Closed quietly, so an error while closing is not thrown to the caller.
        CloseHelper.quietClose(loader);
    }
}
