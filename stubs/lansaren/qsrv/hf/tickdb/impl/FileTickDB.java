// Stand-in for the tick database client (lansaren.qsrv): a database kept in one folder, each stream (and topic) a file <key>.jsonl.
package lansaren.qsrv.hf.tickdb.impl;

import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;
import lansaren.qsrv.hf.spi.conn.DisconnectEventListener;
import lansaren.qsrv.hf.tickdb.comm.UnknownStreamException;
import lansaren.qsrv.hf.tickdb.pub.DXTickStream;
import lansaren.qsrv.hf.tickdb.pub.RemoteTickDB;
import lansaren.qsrv.hf.tickdb.pub.SelectionOptions;
import lansaren.qsrv.hf.tickdb.pub.StreamOptions;
import lansaren.qsrv.hf.tickdb.pub.TickCursor;
import lansaren.qsrv.hf.tickdb.pub.TickStream;
import lansaren.qsrv.hf.tickdb.pub.query.InstrumentMessageSource;
import lansaren.qsrv.hf.tickdb.pub.query.Parameter;
import lansaren.qsrv.hf.tickdb.pub.topic.ConsumerPreferences;
import lansaren.qsrv.hf.tickdb.pub.topic.DirectChannel;
import lansaren.qsrv.hf.tickdb.pub.topic.MessagePoller;
import lansaren.qsrv.hf.tickdb.pub.topic.TopicDB;
import lansaren.qsrv.hf.tickdb.pub.topic.settings.TopicSettings;
import lansaren.util.concurrent.UncheckedInterruptedException;
import lansaren.util.io.UncheckedIOException;
import lansaren.util.vsocket.ChannelClosedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Every 50 ms a background thread reads the lines appended to the streams' files (by this or another process) and
 * checks the folder: when it is gone the database is disconnected (cursors fail, listeners are told), when it is
 * back the streams are loaded again and the database is reconnected. A topic is a stream whose consumers start at
 * its end.
 */
public final class FileTickDB implements RemoteTickDB, TopicDB {
    private static final Log LOG = LogFactory.getLog(FileTickDB.class);
    private static final String SUFFIX = ".jsonl";
    private static final long INTERVAL = 50;

    private final String url;
    private final File folder;
    private final boolean readOnly;
    private final Map<String, FileStream> streams = new ConcurrentHashMap<>();
    private final List<DisconnectEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<FileCursor> listening = ConcurrentHashMap.newKeySet();
    private final Thread watcher;
    private volatile boolean connected = true;
    private volatile boolean closed;

    public FileTickDB(String url, File folder, boolean readOnly) {
        if (!folder.isDirectory())
            throw new IllegalStateException("TimeBase " + url + ": no data folder " + folder.getAbsolutePath());
        this.url = url;
        this.folder = folder;
        this.readOnly = readOnly;
        listTopics().forEach(this::open);
        watcher = new Thread(this::watch, "TimeBase " + url);
        watcher.setDaemon(true);
        watcher.start();
        LOG.info("TimeBase %s opened on %s: streams %s").with(url).with(folder.getAbsolutePath()).with(streams.keySet());
    }

    private FileStream open(String key) {
        return streams.computeIfAbsent(key, k -> new FileStream(this, k, new File(folder, k + SUFFIX)));
    }

    private void watch() {
        while (!closed) {
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
            boolean present = folder.isDirectory();
            if (connected && !present) {
                connected = false;
                streams.values().forEach(FileStream::close);
                streams.clear();
                wake();
                LOG.warn("TimeBase %s disconnected: data folder %s is gone").with(url).with(folder.getAbsolutePath());
                tell(DisconnectEventListener::onDisconnected);
            } else if (!connected && present) {
                connected = true;
                listTopics().forEach(this::open);
                LOG.info("TimeBase %s reconnected").with(url);
                tell(DisconnectEventListener::onReconnected);
            } else if (present) {
                for (FileStream stream : streams.values()) {
                    stream.refresh();
                    if (stream.isRewritten()) {
                        LOG.warn("TimeBase %s: stream %s was rewritten, reloading it").with(url).with(stream.getKey());
                        streams.put(stream.getKey(), new FileStream(this, stream.getKey(), stream.file));
                        wake();
                    }
                }
            }
        }
    }

    private void tell(Consumer<DisconnectEventListener> event) {
        for (DisconnectEventListener listener : listeners) {
            try {
                event.accept(listener);
            } catch (RuntimeException e) {
                LOG.error("TimeBase %s: disconnect listener failed: %s").with(url).with(e);
            }
        }
    }

    /** Wakes the waiting cursors and calls the availability listeners. */
    void signal() {
        wake();
        listening.forEach(FileCursor::onAvailable);
    }

    synchronized void wake() {
        notifyAll();
    }

    synchronized void await() {
        try {
            wait(2 * INTERVAL);
        } catch (InterruptedException e) {
            throw new UncheckedInterruptedException(e);
        }
    }

    void addListening(FileCursor cursor) {
        listening.add(cursor);
    }

    void removeListening(FileCursor cursor) {
        listening.remove(cursor);
    }

    void checkWritable() {
        if (readOnly)
            throw new IllegalStateException("TimeBase " + url + " is open read-only");
    }

    private void checkConnected() {
        if (closed)
            throw new IllegalStateException("TimeBase " + url + " is closed");
        if (!connected)
            throw new UncheckedIOException(new ChannelClosedException("TimeBase " + url + " is disconnected"));
    }

    @Override
    public DXTickStream getStream(String key) {
        checkConnected();
        FileStream stream = streams.get(key);
        return stream != null || !new File(folder, key + SUFFIX).isFile() ? stream : open(key);
    }

    @Override
    public DXTickStream createStream(String key, StreamOptions options) {
        checkConnected();
        checkWritable();
        try {
            if (!new File(folder, key + SUFFIX).createNewFile())
                throw new IllegalArgumentException("Stream \"" + key + "\" already exists");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FileStream stream = open(key);
        if (options != null && options.getTypes() != null)
            stream.setTypes(options.getTypes());
        return stream;
    }

    @Override
    public TopicDB getTopicDB() {
        checkConnected();
        return this;
    }

    @Override
    public TickCursor select(long time, SelectionOptions options, String[] types, CharSequence[] symbols, TickStream[] streams) {
        checkConnected();
        return new FileCursor(this, Arrays.copyOf(streams, streams.length, FileStream[].class), time, options, types, symbols, null, false);
    }

    /** The query reads from the beginning; "live" (or a live option) makes it wait for more at the end. */
    @Override
    public InstrumentMessageSource executeQuery(String qql, SelectionOptions options, Parameter... parameters) {
        checkConnected();
        // The parameters are ignored in this stub. The tick database client binds them to the
        // named parameters of the query.
        Qql query = new Qql(qql);
        FileStream[] sources = new FileStream[query.streams.size()];
        for (int i = 0; i < sources.length; i++) {
            sources[i] = (FileStream) getStream(query.streams.get(i));
            if (sources[i] == null)
                throw new UnknownStreamException("Unknown stream: \"" + query.streams.get(i) + '"');
        }
        SelectionOptions actual = new SelectionOptions(options.raw, options.live || query.live);
        actual.typeLoader = options.typeLoader;
        return new FileCursor(this, sources, Long.MIN_VALUE, actual, null, null, query.where, false);
    }

    @Override
    public List<String> listTopics() {
        checkConnected();
        List<String> keys = new ArrayList<>();
        String[] names = folder.list();
        for (String name : names == null ? new String[0] : names)
            if (name.endsWith(SUFFIX))
                keys.add(name.substring(0, name.length() - SUFFIX.length()));
        return keys;
    }

    @Override
    public MessagePoller createPollingConsumer(String topicKey, ConsumerPreferences preferences) {
        FileStream stream = (FileStream) getStream(topicKey);
        if (stream == null)
            throw new UnknownStreamException("Unknown topic: \"" + topicKey + '"');
        SelectionOptions options = new SelectionOptions(preferences.raw, true);
        options.typeLoader = preferences.typeLoader;
        return new FileCursor(this, new FileStream[] {stream}, Long.MIN_VALUE, options, null, null, null, true);
    }

    @Override
    public DirectChannel getTopic(String topicKey) {
        DXTickStream stream = getStream(topicKey);
        return stream == null ? null : stream::createLoader;
    }

    @Override
    public DirectChannel createTopic(String topicKey, RecordClassDescriptor[] types, TopicSettings settings) {
        // The topic settings are ignored in this stub. The client applies them when it creates the
        // topic.
        StreamOptions options = new StreamOptions(null, topicKey, null, 1);
        options.setPolymorphic(types);
        return createStream(topicKey, options)::createLoader;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void addDisconnectEventListener(DisconnectEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void close() {
        closed = true;
        watcher.interrupt();
        streams.values().forEach(FileStream::close);
        wake();
    }
}
