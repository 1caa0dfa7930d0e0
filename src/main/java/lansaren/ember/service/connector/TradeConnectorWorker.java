/*
 * Drains queued TradeConnector calls and replays them on the target through a
 * TradeConnectorInvoker, polling at most POLL_LIMIT messages per call.
 */
package lansaren.ember.service.connector;

import lansaren.anvil.service.proxy.ServiceInvoker;
import lansaren.anvil.service.proxy.queued.QueuedServiceWorker;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;

class TradeConnectorWorker extends QueuedServiceWorker<TradeConnector> {

    /**
     * The poll limit passed to QueuedServiceWorker by both constructors, so every worker here,
     * subclass or not, shares the value 16.
     */
    protected static final int POLL_LIMIT = 16;

    public TradeConnectorWorker(TradeConnector target, RingBuffer queue) {
        super(queue, target, new TradeConnectorInvoker(), POLL_LIMIT);
    }

    /**
     * Lets a subclass such as TradeConnectorControllableWorker supply its own invoker while
     * keeping the same queue and poll limit.
     */
    protected TradeConnectorWorker(TradeConnector target, RingBuffer queue, ServiceInvoker<TradeConnector> invoker) {
        super(queue, target, invoker, POLL_LIMIT);
    }
}
