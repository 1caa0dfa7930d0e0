// Stand-in for the maker's logging library (lansaren.gflog): a log line whose %s placeholders are filled in order, written once the last is filled.
package lansaren.gflog;

public final class LogEntryTemplate {

    static final LogEntryTemplate DISABLED = new LogEntryTemplate(LogEntry.DISABLED, "");

    private final LogEntry entry;
    private final String[] parts;
    private int next = 1;

    LogEntryTemplate(final LogEntry entry, final String template) {
        this.entry = entry;
        this.parts = template.split("%s", -1);
        entry.append(parts[0]);
        if (parts.length == 1 && entry != LogEntry.DISABLED) {
            entry.commit();
        }
    }

    public LogEntryTemplate with(final Object value) {
        return fill(entry.append(value));
    }

    public LogEntryTemplate with(final long value) {
        return fill(entry.append(value));
    }

    public LogEntryTemplate withAlphanumeric(final long value) {
        return fill(entry.appendAlphanumeric(value));
    }

    public LogEntryTemplate withTimestamp(final long value) {
        return fill(entry.appendTimestamp(value));
    }

    private LogEntryTemplate fill(final LogEntry entry) {
        if (next < parts.length) {
            entry.append(parts[next]);
            if (++next == parts.length) {
                entry.commit();
            }
        }
        return this;
    }
}
