// Stand-in for the maker's FIX engine (lansaren.efix): the messages an endpoint session sent, by sequence number, for resending.
package lansaren.efix.endpoint.store;

import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.buffer.MutableBuffer;

public interface MessageStore {
    void put(int seqNum, Buffer buffer, int offset, int length);

    /** Copies the message to the start of the buffer and returns its length, or -1 when it is not stored. */
    int get(int seqNum, MutableBuffer buffer);

    void clear();

    void close();
}
