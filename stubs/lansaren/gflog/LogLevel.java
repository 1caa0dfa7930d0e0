// Stand-in for the maker's logging library (lansaren.gflog): the levels, lowest first.
package lansaren.gflog;

public enum LogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR
}
