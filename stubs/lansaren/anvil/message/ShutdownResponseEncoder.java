// Stand-in for the maker's service framework (lansaren.anvil.message): writes a ShutdownResponse as one little-endian long.
package lansaren.anvil.message;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class ShutdownResponseEncoder implements MonoEncoder<ShutdownResponse> {

    public static final ShutdownResponseEncoder INSTANCE = new ShutdownResponseEncoder();

    @Override
    public int getMessageType() {
        return 3;
    }

    @Override
    public int size(ShutdownResponse message) {
        return Long.BYTES;
    }

    @Override
    public void encode(ShutdownResponse message, MutableBuffer buffer, int offset) {
        buffer.putLong(offset, message.getServiceId());
    }
}
