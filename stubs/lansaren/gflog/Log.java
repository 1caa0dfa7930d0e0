// Stand-in for the maker's logging library (lansaren.gflog): a named log writing lines to standard error.
package lansaren.gflog;

/** Entries below the level in system property "gflog.level" (default INFO) are dropped. */
public final class Log {

    private static final LogLevel THRESHOLD = LogLevel.valueOf(System.getProperty("gflog.level", "INFO"));

    private final String name;

    Log(final String name) {
        this.name = name;
    }

    public boolean isEnabled(final LogLevel level) {
        return level.compareTo(THRESHOLD) >= 0;
    }

    public boolean isDebugEnabled() {
        return isEnabled(LogLevel.DEBUG);
    }

    public LogEntry log(final LogLevel level) {
        return isEnabled(level) ? new LogEntry(level, name) : LogEntry.DISABLED;
    }

    public LogEntryTemplate log(final LogLevel level, final String template) {
        return isEnabled(level) ? new LogEntryTemplate(new LogEntry(level, name), template) : LogEntryTemplate.DISABLED;
    }

    public LogEntry trace() {
        return log(LogLevel.TRACE);
    }

    public LogEntry debug() {
        return log(LogLevel.DEBUG);
    }

    public LogEntry warn() {
        return log(LogLevel.WARN);
    }

    public LogEntry error() {
        return log(LogLevel.ERROR);
    }

    public LogEntryTemplate trace(final String template) {
        return log(LogLevel.TRACE, template);
    }

    public LogEntryTemplate debug(final String template) {
        return log(LogLevel.DEBUG, template);
    }

    public LogEntryTemplate info(final String template) {
        return log(LogLevel.INFO, template);
    }

    public LogEntryTemplate warn(final String template) {
        return log(LogLevel.WARN, template);
    }

    public LogEntryTemplate error(final String template) {
        return log(LogLevel.ERROR, template);
    }
}
