// Stand-in for the maker's service framework (lansaren.anvil.message): reads a SequenceReset (one little-endian long).
package lansaren.anvil.message;

import lansaren.anvil.util.buffer.Buffer;

public final class SequenceResetDecoder {

    private final MutableSequenceReset message = new MutableSequenceReset();

    public MutableSequenceReset decode(Buffer buffer, int offset) {
        message.setSequence(buffer.getLong(offset));
        return message;
    }
}
