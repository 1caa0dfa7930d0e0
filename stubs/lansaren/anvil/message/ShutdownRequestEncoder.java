// Stand-in for the maker's service framework (lansaren.anvil.message): writes a ShutdownRequest as one little-endian long.
package lansaren.anvil.message;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class ShutdownRequestEncoder implements MonoEncoder<ShutdownRequest> {

    public static final ShutdownRequestEncoder INSTANCE = new ShutdownRequestEncoder();

    @Override
    public int getMessageType() {
        return 2;
    }

    @Override
    public int size(ShutdownRequest message) {
        return Long.BYTES;
    }

    @Override
    public void encode(ShutdownRequest message, MutableBuffer buffer, int offset) {
        buffer.putLong(offset, message.getServiceId());
    }
}
