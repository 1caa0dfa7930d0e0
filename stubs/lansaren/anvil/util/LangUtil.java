// Stand-in for the maker's utility library (lansaren.anvil.util): rethrows checked exceptions unchecked.
package lansaren.anvil.util;

public final class LangUtil {

    private LangUtil() {
    }

    /** Throws the given exception as it is; declared to return one so that callers can write {@code throw rethrowUnchecked(e)}. */
    public static RuntimeException rethrowUnchecked(final Throwable e) {
        LangUtil.<RuntimeException>sneakyThrow(e);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(final Throwable e) throws T {
        throw (T) e;
    }
}
