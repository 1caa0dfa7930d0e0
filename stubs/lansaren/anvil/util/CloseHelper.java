// Stand-in for the maker's utility library (lansaren.anvil.util): closes resources, skipping nulls; every one is closed, then the first failure is rethrown.
package lansaren.anvil.util;

import java.util.Collection;

public final class CloseHelper {

    private CloseHelper() {
    }

    public static void close(final AutoCloseable... resources) {
        Throwable failure = null;
        for (final AutoCloseable resource : resources) {
            try {
                if (resource != null) {
                    resource.close();
                }
            } catch (final Throwable e) {
                if (failure == null) {
                    failure = e;
                } else {
                    failure.addSuppressed(e);
                }
            }
        }
        if (failure != null) {
            throw LangUtil.rethrowUnchecked(failure);
        }
    }

    public static void close(final Collection<? extends AutoCloseable> resources) {
        close(resources.toArray(new AutoCloseable[0]));
    }

    public static void quietClose(final AutoCloseable resource) {
        try {
            close(resource);
        } catch (final Throwable ignore) {
        }
    }
}
