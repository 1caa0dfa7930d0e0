// Stand-in for the maker's concurrency library (lansaren.anvil.util.concurrent.buffer): takes one message of a ring buffer.
package lansaren.anvil.util.concurrent.buffer;

import lansaren.anvil.util.buffer.Buffer;

@FunctionalInterface
public interface ControlledMessageHandler {

    /** ABORT leaves this message and the ones after it in the buffer. */
    ControlAction onMessage(int messageType, Buffer buffer, int offset, int length);
}
