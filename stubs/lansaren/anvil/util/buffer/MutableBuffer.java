// Stand-in for the maker's buffer library (lansaren.anvil.util.buffer): a writable buffer, Agrona's MutableDirectBuffer.
package lansaren.anvil.util.buffer;

import org.agrona.MutableDirectBuffer;

public interface MutableBuffer extends Buffer, MutableDirectBuffer {
}
