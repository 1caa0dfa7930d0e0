// Stand-in for the maker's utility library (lansaren.util): an IOException rethrown unchecked.
package lansaren.util.io;

import java.io.IOException;

public class UncheckedIOException extends RuntimeException {
    public UncheckedIOException(IOException cause) {
        super(cause);
    }
}
