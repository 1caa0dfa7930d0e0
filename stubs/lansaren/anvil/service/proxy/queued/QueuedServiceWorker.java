// Stand-in for the maker's service framework (lansaren.anvil.service.proxy.queued): calls a service with the messages of its queue.
package lansaren.anvil.service.proxy.queued;

import lansaren.anvil.service.ReliableService;
import lansaren.anvil.service.proxy.ServiceInvoker;
import lansaren.anvil.service.proxy.ServiceWorker;
import lansaren.anvil.util.concurrent.buffer.ControlAction;
import lansaren.anvil.util.concurrent.buffer.ControlledMessageHandler;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;

public class QueuedServiceWorker<S extends ReliableService> extends ServiceWorker<S> {

    protected final RingBuffer queue;
    protected final int readLimit;

    private final ControlledMessageHandler handler = (messageType, buffer, offset, length) -> {
        invoker.invoke(false, messageType, buffer, offset, length, service);
        return ControlAction.CONTINUE;
    };

    public QueuedServiceWorker(RingBuffer queue, S service, ServiceInvoker<S> invoker, int readLimit) {
        super(service, invoker);
        this.queue = queue;
        this.readLimit = readLimit;
    }

    /** Delivers up to readLimit queued messages. */
    @Override
    protected int doInvoke(int workDone) {
        return queue.controlledRead(handler, readLimit);
    }
}
