// Stand-in for the maker's service framework (lansaren.anvil.message): reads a ShutdownResponse (one little-endian long).
package lansaren.anvil.message;

import lansaren.anvil.util.buffer.Buffer;

public final class ShutdownResponseDecoder {

    private final MutableShutdownResponse message = new MutableShutdownResponse();

    public MutableShutdownResponse decode(Buffer buffer, int offset) {
        message.setServiceId(buffer.getLong(offset));
        return message;
    }
}
