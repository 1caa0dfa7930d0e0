// Stand-in for the maker's service framework (lansaren.anvil.service): decodes the framework's own messages and calls the service's handlers.
package lansaren.anvil.service;

import lansaren.anvil.message.NodeStatusEventDecoder;
import lansaren.anvil.message.ShutdownRequestDecoder;
import lansaren.anvil.message.ShutdownResponseDecoder;
import lansaren.anvil.service.proxy.ServiceInvoker;
import lansaren.anvil.util.buffer.Buffer;

public class ReliableServiceInvoker<S> implements ServiceInvoker<S> {

    private final ShutdownRequestDecoder shutdownRequestDecoder = new ShutdownRequestDecoder();
    private final ShutdownResponseDecoder shutdownResponseDecoder = new ShutdownResponseDecoder();
    private final NodeStatusEventDecoder nodeStatusEventDecoder = new NodeStatusEventDecoder();

    /** Types 2, 3 and 10 go to the service if it handles them; other types are not for it and are skipped. */
    @Override
    public void invoke(boolean historical, int messageType, Buffer buffer, int offset, int length, S service) {
        switch (messageType) {
            case 2:
                if (service instanceof ShutdownRequestHandler)
                    ((ShutdownRequestHandler) service).onShutdownRequest(shutdownRequestDecoder.decode(buffer, offset));
                break;
            case 3:
                if (service instanceof ShutdownResponseHandler)
                    ((ShutdownResponseHandler) service).onShutdownResponse(shutdownResponseDecoder.decode(buffer, offset));
                break;
            case 10:
                if (service instanceof NodeEventHandler)
                    ((NodeEventHandler) service).onNodeStatusEvent(nodeStatusEventDecoder.decode(buffer, offset));
                break;
            default:
                break;
        }
    }
}
