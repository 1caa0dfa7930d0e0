// Stand-in for the maker's utility library (lansaren.util): thrown when a closed cursor is read.
package lansaren.util.concurrent;

public class CursorIsClosedException extends RuntimeException {
    public CursorIsClosedException(String message) {
        super(message);
    }
}
