/*
 * Runs the consumer side of the echo gateway queue: each doWork cycle calls the workerAware
 * doFirst hook, drains queued calls through the invoker (POLL_LIMIT 16 is handed to the base
 * worker), then calls doLast. Any exception is caught inside the cycle, so the worker keeps
 * running.
 */
package lansaren.ember.service.gateway.echo;

import lansaren.anvil.service.proxy.queued.QueuedServiceWorker;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

public class EchoGatewayWorker extends QueuedServiceWorker<EchoGateway> {
    private static final Log LOG = LogFactory.getLog(EchoGatewayWorker.class);

    private int         exceptionCount = 0;
    /**
     * Passed to the base worker as its poll limit for each invoke pass.
     */
    protected static final int POLL_LIMIT = 16;

    public EchoGatewayWorker(EchoGateway target, RingBuffer queue) {
        super(queue, target, new EchoGatewayInvoker(), POLL_LIMIT);
    }

    @Override
    public int doWork() {
        int work = 0;
        try {
            // The running total is passed into each step and its return is added; an exception in
            // any step skips the remaining steps and returns the work counted so far.
            work += workerAware.doFirst(work);
            work += doInvoke(work);
            work += workerAware.doLast(work);
        } catch (Exception e) {
            // Only the first few exceptions are logged with full details
            if (exceptionCount < 10) {
                // The count stops rising at 10, so for the rest of this worker's life later
                // exceptions log only their message.
                ++exceptionCount;
                LOG.error().append("Unhandled exception: ").append(e.getMessage()).append("\n").append(e).commit();
            } else {
                LOG.error().append("Unhandled exception: ").append(e.getMessage()).commit();
            }
        }
        return work;
    }
}
