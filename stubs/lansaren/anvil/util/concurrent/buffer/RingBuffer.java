// Stand-in for the maker's concurrency library (lansaren.anvil.util.concurrent.buffer): a queue of typed messages over an Agrona ring buffer.
package lansaren.anvil.util.concurrent.buffer;

import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.codec.Encoder;
import org.agrona.BitUtil;
import org.agrona.concurrent.ControlledMessageHandler.Action;
import org.agrona.concurrent.ringbuffer.RingBufferDescriptor;

public abstract class RingBuffer {

    private final org.agrona.concurrent.ringbuffer.RingBuffer ring;
    private final MutableBuffer buffer;

    RingBuffer(org.agrona.concurrent.ringbuffer.RingBuffer ring) {
        this.ring = ring;
        this.buffer = (MutableBuffer) ring.buffer();
    }

    /** capacity must be a power of two. */
    static UnsafeBuffer allocate(int capacity) {
        return UnsafeBuffer.allocateDirectAligned(capacity + RingBufferDescriptor.TRAILER_LENGTH, BitUtil.CACHE_LINE_LENGTH);
    }

    public int capacity() {
        return ring.capacity();
    }

    /** Bytes waiting to be read. */
    public int size() {
        return ring.size();
    }

    public boolean write(int messageType, Buffer source, int offset, int length) {
        return ring.write(messageType, source, offset, length);
    }

    /** Encodes the message straight into the buffer; false when there is no room. */
    public <M> boolean write(int messageType, int length, M message, Encoder<M> encoder) {
        int index = ring.tryClaim(messageType, length);
        if (index < 0)
            return false;

        try {
            encoder.encode(message, buffer, index);
        } catch (RuntimeException e) {
            ring.abort(index);
            throw e;
        }
        ring.commit(index);
        return true;
    }

    /** Reads up to limit messages; returns the number taken. */
    public int controlledRead(ControlledMessageHandler handler, int limit) {
        return ring.controlledRead((messageType, ignored, offset, length) ->
            handler.onMessage(messageType, buffer, offset, length) == ControlAction.ABORT ? Action.ABORT : Action.CONTINUE, limit);
    }
}
