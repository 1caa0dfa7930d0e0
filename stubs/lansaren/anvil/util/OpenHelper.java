// Stand-in for the maker's utility library (lansaren.anvil.util): opens Disposables, skipping nulls.
package lansaren.anvil.util;

import java.util.Collection;

public final class OpenHelper {

    private OpenHelper() {
    }

    public static void open(final Disposable... disposables) {
        for (final Disposable disposable : disposables) {
            if (disposable != null) {
                disposable.open();
            }
        }
    }

    public static void open(final Collection<? extends Disposable> disposables) {
        open(disposables.toArray(new Disposable[0]));
    }
}
