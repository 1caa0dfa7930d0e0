/*
 * Queue consumer that polls the proxy's ring buffer and dispatches events through its own
 * DropCopyInvoker.
 */
package lansaren.ember.service.dropcopy;

import lansaren.anvil.service.proxy.queued.QueuedServiceWorker;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;

class DropCopyWorker extends QueuedServiceWorker<DropCopy> {
    protected static final int POLL_LIMIT = 16;

    public DropCopyWorker(DropCopy service, RingBuffer queue) {
        // Each worker gets a fresh invoker, so its decoders are never shared with another worker.
        super(queue, service, new DropCopyInvoker(), POLL_LIMIT);
    }
}
