// Stand-in for the maker's FIX engine (lansaren.efix): a gateway's request to authenticate a session that logs on, read in place from a queue.
package lansaren.efix.gateway.message.authentication;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.buffer.MutableBuffer;

/** On the queue: correlation id, gateway id and session id, 8 bytes each. */
public final class AuthenticationRequest {
    public static final int MESSAGE_TYPE = 1;
    public static final int LENGTH = 24;

    private Buffer buffer;
    private int offset;

    public static void encode(MutableBuffer buffer, long correlationId, long gatewayId, long sessionId) {
        buffer.putLong(0, correlationId);
        buffer.putLong(8, gatewayId);
        buffer.putLong(16, sessionId);
    }

    public AuthenticationRequest wrap(Buffer buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
        return this;
    }

    public long getCorrelationId() {
        return buffer.getLong(offset);
    }

    @Alphanumeric
    public long getGatewayId() {
        return buffer.getLong(offset + 8);
    }

    @Alphanumeric
    public long getSessionId() {
        return buffer.getLong(offset + 16);
    }
}
