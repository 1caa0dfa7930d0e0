// Stand-in for the maker's service framework (lansaren.anvil.message): writes a NodeStatusEvent as one byte (ordinal, -1 when absent).
package lansaren.anvil.message;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class NodeStatusEventEncoder implements MonoEncoder<NodeStatusEvent> {

    public static final NodeStatusEventEncoder INSTANCE = new NodeStatusEventEncoder();

    @Override
    public int getMessageType() {
        return 10;
    }

    @Override
    public int size(NodeStatusEvent message) {
        return 1;
    }

    @Override
    public void encode(NodeStatusEvent message, MutableBuffer buffer, int offset) {
        NodeStatus status = message.getNodeStatus();
        buffer.putByte(offset, status == null ? -1 : (byte) status.ordinal());
    }
}
