// Stand-in for the maker's utility library (lansaren.util): an InterruptedException rethrown unchecked.
package lansaren.util.concurrent;

public class UncheckedInterruptedException extends RuntimeException {
    public UncheckedInterruptedException(InterruptedException cause) {
        super(cause);
    }
}
