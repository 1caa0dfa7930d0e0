// Stand-in for the maker's codec library (lansaren.anvil.util.codec): writes a message into a buffer.
package lansaren.anvil.util.codec;

import lansaren.anvil.util.buffer.MutableBuffer;

public interface Encoder<M> {

    void encode(M message, MutableBuffer buffer, int offset);
}
