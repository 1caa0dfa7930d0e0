// Stand-in for the maker's service framework (lansaren.anvil.message): reads what NodeStatusEventEncoder wrote.
package lansaren.anvil.message;

import lansaren.anvil.util.buffer.Buffer;

public final class NodeStatusEventDecoder {

    private static final NodeStatus[] VALUES = NodeStatus.values();

    private final MutableNodeStatusEvent message = new MutableNodeStatusEvent();

    public MutableNodeStatusEvent decode(Buffer buffer, int offset) {
        byte ordinal = buffer.getByte(offset);
        message.setNodeStatus(ordinal < 0 ? null : VALUES[ordinal]);
        return message;
    }
}
