// Stand-in for the maker's clustering runtime (lansaren.cluster): space claimed in the cluster's inbound queue, encoded in place, then committed.
package lansaren.cluster;

import lansaren.anvil.util.buffer.MutableBuffer;
import org.agrona.concurrent.ringbuffer.RingBuffer;

public class ClusteredClaim {

    private RingBuffer queue;
    private MutableBuffer buffer;
    private int offset;

    void set(RingBuffer queue, MutableBuffer buffer, int offset) {
        this.queue = queue;
        this.buffer = buffer;
        this.offset = offset;
    }

    public MutableBuffer buffer() {
        return buffer;
    }

    public int messageOffset() {
        return offset;
    }

    /** Hands the encoded message to the cluster. */
    public void commit() {
        queue.commit(offset);
    }
}
