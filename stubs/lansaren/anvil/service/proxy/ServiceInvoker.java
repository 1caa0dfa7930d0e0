// Stand-in for the maker's service framework (lansaren.anvil.service.proxy): decodes one message and calls the service.
package lansaren.anvil.service.proxy;

import lansaren.anvil.util.buffer.Buffer;

public interface ServiceInvoker<S> {

    void invoke(boolean historical, int messageType, Buffer buffer, int offset, int length, S service);
}
