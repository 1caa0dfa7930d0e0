// Stand-in for the tick database client (lansaren.qsrv): a reader was closed by the database (its stream was rewritten).
package lansaren.qsrv.hf.tickdb.pub;

public class ReaderClosedException extends RuntimeException {
    public ReaderClosedException(String message) {
        super(message);
    }
}
