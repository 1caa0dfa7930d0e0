/*
 * Delivers messages to a service synchronously. Each offer passes its bytes to a
 * ServiceInvokerBridge, which calls the service on the calling thread before offer returns.
 * Nothing is queued or journaled, so every offer reports true, the lifecycle methods throw
 * UnsupportedOperationException, term is 0 and the window length is Integer.MAX_VALUE.
 * Encoder-based offers encode at offset 0 of one shared heap buffer, so each such offer overwrites
 * the previous message's bytes.
 */
package lansaren.ember.service.proxy;

import lansaren.anvil.service.Service;
import lansaren.anvil.service.proxy.ServiceInvoker;
import lansaren.anvil.service.proxy.ServiceInvokerBridge;
import lansaren.anvil.service.proxy.ServiceProxy;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.codec.Encoder;

import java.util.concurrent.TimeUnit;

/**
 * {@link ServiceProxy} implementation that invokes process(...) method immediately from within offer(...)
 */
public class SelfInvokingServiceProxy implements ServiceProxy {

    protected final MutableBuffer buffer;

    protected final ServiceInvokerBridge invoker;

    public <S extends Service> SelfInvokingServiceProxy(S service, ServiceInvoker<S> invoker) {
        // 64 * 1024 = 65536 bytes, which is all the space an encoder-based offer has for one
        // encoded message.
        this.buffer = UnsafeBuffer.allocateHeap(64 * 1024);
        this.invoker = new ServiceInvokerBridge(service, invoker);
    }

    @Override
    public void open() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void signalToClose() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean awaitClose(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long term() {
        return 0;
    }

    @Override
    public int maxWindowLength() {
        return Integer.MAX_VALUE;
    }

    @Override
    public <M> boolean offer(int messageType, int messageLength, M message, Encoder<M> encoder) {
        encoder.encode(message, buffer, 0);
        // The replay flag is always false because a self-invoked message is live, and the service
        // reads bytes 0 through messageLength of the shared buffer.
        invoker.invoke(false, messageType, buffer, 0, messageLength);
        return true;
    }

    @Override
    public <M> boolean offer(int messageType, int messageLength, M message, Encoder<M> encoder, int windowLimit) {
        encoder.encode(message, buffer, 0);
        // windowLimit has no effect here because nothing waits in a window.
        invoker.invoke(false, messageType, buffer, 0, messageLength);
        return true;
    }

    @Override
    public boolean offer(int messageType, Buffer buffer, int offset, int length) {
        invoker.invoke(false, messageType, buffer, offset, length);
        return true;
    }

    @Override
    public boolean offer(int messageType, Buffer buffer, int offset, int length, int queueLimit) {
        // queueLimit is dropped, so this behaves exactly like the four-argument offer.
        return offer(messageType, buffer, offset, length);
    }
}
