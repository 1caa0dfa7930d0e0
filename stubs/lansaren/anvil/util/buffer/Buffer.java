// Stand-in for the maker's buffer library (lansaren.anvil.util.buffer): a read-only buffer, Agrona's DirectBuffer.
package lansaren.anvil.util.buffer;

import org.agrona.DirectBuffer;

public interface Buffer extends DirectBuffer {
}
