// Stand-in for the maker's utility library (lansaren.util): small language helpers.
package lansaren.util.lang;

public final class Util {
    private Util() {
    }

    /** Closes quietly; null does nothing and a failure to close is ignored. */
    public static void close(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
