// Stand-in for the maker's buffer library (lansaren.anvil.util.buffer): Agrona's UnsafeBuffer as a MutableBuffer.
package lansaren.anvil.util.buffer;

import org.agrona.BufferUtil;

public class UnsafeBuffer extends org.agrona.concurrent.UnsafeBuffer implements MutableBuffer {

    public UnsafeBuffer() {
    }

    public UnsafeBuffer(final byte[] array) {
        super(array);
    }

    public UnsafeBuffer(final long address, final int length) {
        super(address, length);
    }

    public static UnsafeBuffer allocateHeap(final int capacity) {
        return new UnsafeBuffer(new byte[capacity]);
    }

    public static UnsafeBuffer allocateDirectAligned(final int capacity, final int alignment) {
        final UnsafeBuffer buffer = new UnsafeBuffer();
        buffer.wrap(BufferUtil.allocateDirectAligned(capacity, alignment));
        return buffer;
    }
}
