// Stand-in for the maker's service framework (lansaren.anvil.message): reads a SequenceFiller (one little-endian long).
package lansaren.anvil.message;

import lansaren.anvil.util.buffer.Buffer;

public final class SequenceFillerDecoder {

    private final MutableSequenceFiller message = new MutableSequenceFiller();

    public MutableSequenceFiller decode(Buffer buffer, int offset) {
        message.setDelta(buffer.getLong(offset));
        return message;
    }
}
