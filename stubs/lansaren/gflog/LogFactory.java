// Stand-in for the maker's logging library (lansaren.gflog): hands out named logs.
package lansaren.gflog;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(final Class<?> type) {
        return new Log(type.getName());
    }

    public static Log getLog(final String name) {
        return new Log(name);
    }
}
