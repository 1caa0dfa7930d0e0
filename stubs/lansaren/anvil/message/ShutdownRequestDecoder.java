// Stand-in for the maker's service framework (lansaren.anvil.message): reads a ShutdownRequest (one little-endian long).
package lansaren.anvil.message;

import lansaren.anvil.util.buffer.Buffer;

public final class ShutdownRequestDecoder {

    private final MutableShutdownRequest message = new MutableShutdownRequest();

    public MutableShutdownRequest decode(Buffer buffer, int offset) {
        message.setServiceId(buffer.getLong(offset));
        return message;
    }
}
