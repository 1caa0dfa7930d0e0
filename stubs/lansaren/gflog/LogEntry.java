// Stand-in for the maker's logging library (lansaren.gflog): one log line, written to standard error on commit.
package lansaren.gflog;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.codec.AlphanumericCodec;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/** A disabled entry (null text) ignores everything. */
public final class LogEntry implements AppendableEntry {

    static final LogEntry DISABLED = new LogEntry(null, null);
    static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneOffset.UTC);

    private final StringBuilder text;
    private final StringWriter stackTraces = new StringWriter();

    LogEntry(final LogLevel level, final String name) {
        this.text = (level == null) ? null : new StringBuilder()
                .append(TIME_FORMAT.format(Instant.now())).append(' ').append(level).append(" [").append(name).append("] ");
    }

    @Override
    public LogEntry append(final CharSequence value) {
        return append((Object) value);
    }

    public LogEntry append(final Object value) {
        if (text != null) {
            if (value instanceof Loggable) {
                ((Loggable) value).appendTo(this);
            } else {
                text.append(value);
            }
            if (value instanceof Throwable) {
                ((Throwable) value).printStackTrace(new PrintWriter(stackTraces));
            }
        }
        return this;
    }

    @Override
    public LogEntry appendDecimal64(final long value) {
        return append(Decimal64Utils.toString(value));
    }

    @Override
    public LogEntry appendAlphanumeric(final long value) {
        return append(AlphanumericCodec.decode(value));
    }

    public LogEntry appendTimestamp(final long value) {
        return append(value == Long.MIN_VALUE ? null : TIME_FORMAT.format(Instant.ofEpochMilli(value)));
    }

    public void appendLast(final Object value) {
        append(value).commit();
    }

    public void commit() {
        if (text != null) {
            System.err.print(text.append(System.lineSeparator()).append(stackTraces).toString());
        }
    }
}
