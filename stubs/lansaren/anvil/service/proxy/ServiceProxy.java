// Stand-in for the maker's service framework (lansaren.anvil.service.proxy): carries encoded calls to a service.
package lansaren.anvil.service.proxy;

import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.codec.Encoder;

import java.util.concurrent.TimeUnit;

public interface ServiceProxy {

    void open();

    void close();

    void close(long timeout, TimeUnit unit);

    void signalToClose();

    boolean awaitClose(long timeout, TimeUnit unit);

    long term();

    /** Upper bound of a windowLimit. */
    int maxWindowLength();

    /** Encodes messageLength bytes of message; false when refused. */
    <M> boolean offer(int messageType, int messageLength, M message, Encoder<M> encoder);

    /** As above, refused also when the pending bytes would pass windowLimit. */
    <M> boolean offer(int messageType, int messageLength, M message, Encoder<M> encoder, int windowLimit);

    boolean offer(int messageType, Buffer buffer, int offset, int length);

    boolean offer(int messageType, Buffer buffer, int offset, int length, int windowLimit);
}
