/*
 * Binds a TradeGateway target to a RingBuffer queue, with a TradeGatewayInvoker and a fixed poll
 * limit.
 */
package lansaren.ember.service.gateway.trade;

import lansaren.anvil.service.proxy.queued.QueuedServiceWorker;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;

public class TradeGatewayWorker extends QueuedServiceWorker<TradeGateway> {
    /**
     * Four times the 64 used by the standalone worker's poll.
     */
    protected static final int POLL_LIMIT = 256;

    public TradeGatewayWorker(TradeGateway target, RingBuffer queue) {
        super(queue, target, new TradeGatewayInvoker(), POLL_LIMIT);
    }
}
