// Stand-in for the tick database client (lansaren.qsrv): a stream kept in a file, one JSON message per line, read as it grows.
package lansaren.qsrv.hf.tickdb.impl;

import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.ConstantInstrumentKey;
import lansaren.qsrv.hf.pub.InstrumentIdentity;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.pub.RawMessage;
import lansaren.qsrv.hf.pub.codec.Binder;
import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.DXTickStream;
import lansaren.qsrv.hf.tickdb.pub.LoadingError;
import lansaren.qsrv.hf.tickdb.pub.LoadingOptions;
import lansaren.qsrv.hf.tickdb.pub.ReaderClosedException;
import lansaren.qsrv.hf.tickdb.pub.SelectionOptions;
import lansaren.qsrv.hf.tickdb.pub.TickCursor;
import lansaren.qsrv.hf.tickdb.pub.TickLoader;
import lansaren.qsrv.hf.tickdb.pub.lock.DBLock;
import lansaren.qsrv.hf.tickdb.pub.lock.LockType;
import lansaren.util.io.UncheckedIOException;
import lansaren.util.vsocket.ChannelClosedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** Blank lines and lines starting with '#' are skipped; a line that does not parse is logged and skipped. */
final class FileStream implements DXTickStream {
    private static final Log LOG = LogFactory.getLog(FileStream.class);

    private final FileTickDB db;
    private final String key;
    final File file;
    private final List<Record> records = new ArrayList<>();
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private volatile Set<String> types;
    private long position;
    private int lines;
    private volatile boolean closed;
    private volatile boolean rewritten;

    FileStream(FileTickDB db, String key, File file) {
        this.db = db;
        this.key = key;
        this.file = file;
        read();
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public DXTickDB getDB() {
        return db;
    }

    synchronized Record get(int index) {
        return index < records.size() ? records.get(index) : null;
    }

    synchronized int size() {
        return records.size();
    }

    /** Takes in the lines appended since the last call and wakes the readers. */
    void refresh() {
        if (read())
            db.signal();
    }

    /** False when nothing was added; a file that got shorter was rewritten and closes this stream. */
    private synchronized boolean read() {
        long length = file.length();
        if (closed || length == position)
            return false;
        if (length < position) {
            rewritten = closed = true;
            return false;
        }
        byte[] bytes = new byte[(int) (length - position)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(position);
            in.readFully(bytes);
        } catch (IOException e) {
            return false;
        }
        int size = records.size();
        int start = 0;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '\n') {
                parse(new String(bytes, start, i - start, StandardCharsets.UTF_8).trim());
                start = i + 1;
            }
        }
        position += start;
        return records.size() > size;
    }

    private void parse(String line) {
        lines++;
        if (line.isEmpty() || line.startsWith("#"))
            return;
        try {
            records.add(new Record(line, System.currentTimeMillis()));
        } catch (RuntimeException e) {
            LOG.warn("Stream \"%s\" line %s skipped: %s").with(key).with(lines).with(e.getMessage());
        }
    }

    boolean isRewritten() {
        return rewritten;
    }

    void close() {
        closed = true;
    }

    /** Throws when the stream can no longer be read: the database lost its folder, or the file was rewritten. */
    void check() {
        if (closed)
            throw rewritten ? new ReaderClosedException("Stream \"" + key + "\" was rewritten") :
                new UncheckedIOException(new ChannelClosedException("TimeBase connection lost (stream \"" + key + "\")"));
    }

    void setTypes(RecordClassDescriptor[] descriptors) {
        Set<String> names = new HashSet<>();
        for (RecordClassDescriptor descriptor : descriptors)
            names.add(descriptor.getName());
        this.types = names;
    }

    @Override
    public TickLoader<InstrumentMessage> createLoader(LoadingOptions options) {
        db.checkWritable();
        return new TickLoader<InstrumentMessage>() {
            private volatile boolean open = true;

            @Override
            public void send(InstrumentMessage message) {
                if (!open)
                    throw new LoadingError("The loader of stream \"" + key + "\" is closed");
                check();
                String type = message instanceof RawMessage ? ((RawMessage) message).type.getName() : message.getClass().getName();
                Set<String> allowed = types;
                if (allowed != null && !allowed.contains(type))
                    throw new LoadingError("Stream \"" + key + "\" does not take " + type);
                append(Binder.toLine(message, System.currentTimeMillis()));
            }

            @Override
            public void close() {
                open = false;
            }
        };
    }

    private void append(String line) {
        lock.writeLock().lock();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            lock.writeLock().unlock();
        }
        refresh();
    }

    @Override
    public TickCursor select(long time, SelectionOptions options, String[] types, CharSequence[] symbols) {
        return new FileCursor(db, new FileStream[] {this}, time, options, types, symbols, null, false);
    }

    @Override
    public InstrumentIdentity[] listEntities() {
        Map<String, InstrumentIdentity> entities = new LinkedHashMap<>();
        Record record;
        for (int i = 0; (record = get(i)) != null; i++)
            if (record.symbol != null)
                entities.putIfAbsent(record.instrumentType + ":" + record.symbol, new ConstantInstrumentKey(record.instrumentType, record.symbol));
        return entities.values().toArray(new InstrumentIdentity[0]);
    }

    /** A read lock keeps this process's loaders of the stream waiting until it is released. */
    @Override
    public DBLock lock(LockType type) {
        lock.readLock().lock();
        return lock.readLock()::unlock;
    }
}
