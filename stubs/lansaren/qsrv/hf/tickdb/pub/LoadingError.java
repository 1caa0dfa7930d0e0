// Stand-in for the tick database client (lansaren.qsrv): a message could not be written.
package lansaren.qsrv.hf.tickdb.pub;

public class LoadingError extends RuntimeException {
    public LoadingError(String message) {
        super(message);
    }
}
