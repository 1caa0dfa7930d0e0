// Stand-in for the maker's concurrency library (lansaren.anvil.util.concurrent.buffer): a ring buffer for one writer thread and one reader thread.
package lansaren.anvil.util.concurrent.buffer;

import org.agrona.concurrent.ringbuffer.OneToOneRingBuffer;

public class SPSCRingBuffer extends RingBuffer {

    /** capacity in bytes, a power of two. */
    public SPSCRingBuffer(int capacity) {
        super(new OneToOneRingBuffer(allocate(capacity)));
    }
}
