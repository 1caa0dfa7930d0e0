// Stand-in for the maker's utility library (lansaren.util): the connection to a server was closed.
package lansaren.util.vsocket;

import java.io.IOException;

public class ChannelClosedException extends IOException {
    public ChannelClosedException(String message) {
        super(message);
    }
}
