// Stand-in for the tick database client (lansaren.qsrv): no stream has the given key.
package lansaren.qsrv.hf.tickdb.comm;

public class UnknownStreamException extends RuntimeException {
    public UnknownStreamException(String message) {
        super(message);
    }
}
