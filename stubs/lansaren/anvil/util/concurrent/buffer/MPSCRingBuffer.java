// Stand-in for the maker's concurrency library (lansaren.anvil.util.concurrent.buffer): a ring buffer for many writer threads and one reader thread.
package lansaren.anvil.util.concurrent.buffer;

import org.agrona.concurrent.ringbuffer.ManyToOneRingBuffer;

public class MPSCRingBuffer extends RingBuffer {

    /** capacity in bytes, a power of two. */
    public MPSCRingBuffer(int capacity) {
        super(new ManyToOneRingBuffer(allocate(capacity)));
    }
}
