// Stand-in for the maker's FIX engine (lansaren.efix): the authentication service's writer of answers to a gateway.
package lansaren.efix.gateway.authentication;

import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;

/** On the queue: correlation id, gateway id, session id (8 bytes each), success (1 byte), then the error text in ASCII. */
public class AuthenticationSender {
    private static final int MESSAGE_TYPE = 2;

    private final RingBuffer queue;
    private final UnsafeBuffer buffer = new UnsafeBuffer(new byte[1024]);

    public AuthenticationSender(RingBuffer queue) {
        this.queue = queue;
    }

    /** false when the queue is full. */
    public boolean sendAuthenticationResponse(long correlationId, long gatewayId, long sessionId, boolean success, CharSequence error) {
        buffer.putLong(0, correlationId);
        buffer.putLong(8, gatewayId);
        buffer.putLong(16, sessionId);
        buffer.putByte(24, (byte) (success ? 1 : 0));
        int length = 25;
        for (int i = 0; error != null && i < error.length() && length < buffer.capacity(); i++)
            buffer.putByte(length++, (byte) error.charAt(i));
        return queue.write(MESSAGE_TYPE, buffer, 0, length);
    }
}
