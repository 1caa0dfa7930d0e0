// Stand-in for the maker's FIX engine (lansaren.efix): a failure of the TCP connection of an endpoint session.
package lansaren.efix.endpoint.connector;

public class ConnectionException extends RuntimeException {
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
