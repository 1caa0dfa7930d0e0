// Stand-in for the maker's service framework (lansaren.anvil.service.proxy): an invoker bound to its service.
package lansaren.anvil.service.proxy;

import lansaren.anvil.service.Service;
import lansaren.anvil.util.buffer.Buffer;

public final class ServiceInvokerBridge {

    private final Service service;
    private final ServiceInvoker<Service> invoker;

    @SuppressWarnings("unchecked")
    public <S extends Service> ServiceInvokerBridge(S service, ServiceInvoker<S> invoker) {
        this.service = service;
        this.invoker = (ServiceInvoker<Service>) invoker;
    }

    public void invoke(boolean historical, int messageType, Buffer buffer, int offset, int length) {
        invoker.invoke(historical, messageType, buffer, offset, length, service);
    }
}
