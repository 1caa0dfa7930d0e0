/*
 * Binds a target service, a RingBuffer and a new MessageBusInvoker into a QueuedServiceWorker.
 */
package lansaren.ember.service.bus;

import lansaren.anvil.service.proxy.queued.QueuedServiceWorker;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;

public class MessageBusWorker extends QueuedServiceWorker<MessageBusService> {

    /**
     * Passed to QueuedServiceWorker as its poll limit.
     */
    protected static final int POLL_LIMIT = 256;

    public MessageBusWorker(MessageBusService target, RingBuffer queue) {
        super(queue, target, new MessageBusInvoker(), POLL_LIMIT);
    }
}
