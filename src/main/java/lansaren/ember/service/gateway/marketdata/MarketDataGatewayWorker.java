/*
 * Runs one round of queued gateway work per doWork call and logs, rather than rethrows, any
 * exception or AssertionError, subject to an error throttler.
 */
package lansaren.ember.service.gateway.marketdata;

import lansaren.anvil.service.proxy.queued.QueuedServiceWorker;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.ember.util.ErrorThrottler;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

public class MarketDataGatewayWorker extends QueuedServiceWorker<MarketDataGateway> {

    private static final Log LOG = LogFactory.getLog(MarketDataGatewayWorker.class);

    /**
     * Passed to the base worker together with a new MarketDataGatewayInvoker.
     */
    protected static final int POLL_LIMIT = 16;

    private final ErrorThrottler errorThrottler;

    public MarketDataGatewayWorker(MarketDataGateway target, RingBuffer queue, ErrorThrottlerManager manager) {
        super(queue, target, new MarketDataGatewayInvoker(), POLL_LIMIT);

        this.errorThrottler = new ErrorThrottler(manager);
    }

    @Override
    public int doWork() {
        int work = 0;

        try {
            work += workerAware.doFirst(work);
            // work is updated only after each step returns, so if doInvoke throws after doFirst
            // reported 3, doWork returns 3 and doLast is skipped for that round.
            work += doInvoke(work);
            work += workerAware.doLast(work);
        } catch (Exception | AssertionError x) {
            if (errorThrottler.checkLimit()) {
                LOG.error().append("Unhandled exception at MDGWorker: ").append(x.getMessage()).append("\n")
                        .append(x)
                        .commit();
            }
        }

        return work;
    }

}
