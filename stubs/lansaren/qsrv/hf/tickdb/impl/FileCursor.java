// Stand-in for the tick database client (lansaren.qsrv): a cursor over stream files, merged by time; a live cursor waits for appended lines.
package lansaren.qsrv.hf.tickdb.impl;

import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.InstrumentIdentity;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.pub.RawMessage;
import lansaren.qsrv.hf.pub.TypeLoader;
import lansaren.qsrv.hf.pub.codec.Binder;
import lansaren.qsrv.hf.tickdb.pub.SelectionOptions;
import lansaren.qsrv.hf.tickdb.pub.TickCursor;
import lansaren.qsrv.hf.tickdb.pub.topic.MessagePoller;
import lansaren.qsrv.hf.tickdb.pub.topic.MessageProcessor;
import lansaren.util.concurrent.CursorIsClosedException;
import lansaren.util.concurrent.IntermittentlyAvailableCursor;
import lansaren.util.concurrent.NextResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Decoded cursors bind each line to the class its type loader (or, without one, its "$type") names; a line
 * whose class is unknown comes out as a RawMessage.
 */
final class FileCursor implements TickCursor, IntermittentlyAvailableCursor, MessagePoller {
    private static final Log LOG = LogFactory.getLog(FileCursor.class);
    private static final int BUFFER_SIZE = 1024;

    private final FileTickDB db;
    private final FileStream[] streams;
    private final int[] next;
    private final int[] opened;
    private final long time;
    private final boolean raw;
    private final boolean live;
    private final boolean late;
    private final TypeLoader loader;
    private final Set<String> types;
    private final Set<String> symbols;
    private final Predicate<Record> where;
    private volatile boolean closed;
    private volatile Runnable listener;
    private InstrumentMessage message;
    private String streamKey;

    /** From the end, only lines appended later are read (topics). */
    FileCursor(FileTickDB db, FileStream[] streams, long time, SelectionOptions options, String[] types, CharSequence[] symbols,
               Predicate<Record> where, boolean fromEnd) {
        this.db = db;
        this.streams = streams;
        this.next = new int[streams.length];
        this.opened = new int[streams.length];
        for (int i = 0; i < streams.length; i++) {
            opened[i] = streams[i].size();
            next[i] = fromEnd ? opened[i] : 0;
        }
        this.time = time;
        this.raw = options.raw;
        this.live = options.live;
        this.late = options.allowLateOutOfOrder;
        this.loader = options.typeLoader;
        this.types = types == null ? null : new HashSet<>(Arrays.asList(types));
        this.symbols = symbols == null ? null : ConcurrentHashMap.newKeySet();
        if (symbols != null)
            Arrays.stream(symbols).forEach(s -> this.symbols.add(s.toString()));
        this.where = where;
    }

    @Override
    public boolean next() {
        while (!advance()) {
            if (!live)
                return false;
            db.await();
        }
        return true;
    }

    @Override
    public NextResult nextIfAvailable() {
        return advance() ? NextResult.OK : live ? NextResult.UNAVAILABLE : NextResult.END_OF_CURSOR;
    }

    private boolean advance() {
        if (closed)
            throw new CursorIsClosedException("Cursor is closed");
        while (true) {
            int best = -1;
            Record first = null;
            for (int i = 0; i < streams.length; i++) {
                streams[i].check();
                Record record;
                while ((record = streams[i].get(next[i])) != null && !accept(record, i))
                    next[i]++;
                if (record != null && (first == null || record.timestamp < first.timestamp)) {
                    best = i;
                    first = record;
                }
            }
            if (first == null)
                return false;
            next[best]++;
            try {
                message = decode(first);
                streamKey = streams[best].getKey();
                return true;
            } catch (RuntimeException e) {
                LOG.warn("Stream \"%s\": cannot decode %s: %s").with(streams[best].getKey()).with(first.line).with(e.getMessage());
            }
        }
    }

    private boolean accept(Record record, int stream) {
        String type = record.className;
        return (record.timestamp >= time || live && late && next[stream] >= opened[stream]) &&
            (types == null || types.contains(type) || types.contains(type.substring(type.lastIndexOf('.') + 1))) &&
            (symbols == null || record.symbol != null && symbols.contains(record.symbol)) &&
            (where == null || where.test(record));
    }

    private InstrumentMessage decode(Record record) {
        if (!raw) {
            Class<?> type;
            try {
                type = loader != null ? loader.load(record.descriptor()) : record.javaClass;
            } catch (ClassNotFoundException e) {
                type = null;
            }
            if (type != null && InstrumentMessage.class.isAssignableFrom(type))
                return record.header((InstrumentMessage) Binder.bind(type, record.fields));
        }
        return record.header(new RawMessage(record.descriptor(), record.line));
    }

    @Override
    public InstrumentMessage getMessage() {
        return message;
    }

    @Override
    public String getCurrentStreamKey() {
        return streamKey;
    }

    @Override
    public void addEntity(InstrumentIdentity entity) {
        if (symbols != null)
            symbols.add(entity.getSymbol().toString());
    }

    @Override
    public void removeEntity(InstrumentIdentity entity) {
        if (symbols != null)
            symbols.remove(entity.getSymbol().toString());
    }

    @Override
    public void setAvailabilityListener(Runnable listener) {
        this.listener = listener;
        db.addListening(this);
    }

    void onAvailable() {
        Runnable listener = this.listener;
        if (listener != null && !closed)
            listener.run();
    }

    @Override
    public int processMessages(int limit, MessageProcessor processor) {
        int count = 0;
        while (count < limit && advance()) {
            count++;
            processor.process(message);
        }
        return count;
    }

    /** Unread messages as a share of a buffer of 1024. */
    @Override
    public byte getBufferFillPercentage() {
        long unread = 0;
        for (int i = 0; i < streams.length; i++)
            unread += streams[i].size() - next[i];
        return (byte) Math.min(100, unread * 100 / BUFFER_SIZE);
    }

    @Override
    public void close() {
        closed = true;
        db.removeListening(this);
        db.wake();
    }
}
