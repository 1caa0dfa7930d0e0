/*
 * Drives one algorithm. Each invocation first polls the optional MarketSupplier for up to 512
 * market messages, with the algorithm as the handler. It then runs the base QueuedServiceWorker,
 * which was built with an AlgorithmInvoker and ORDER_MESSAGE_LIMIT of 32. The supplier is opened
 * before, and closed after, the base worker's own open and close.
 */
package lansaren.ember.service.algorithm.impl;

import lansaren.anvil.service.proxy.queued.QueuedServiceWorker;
import lansaren.anvil.util.CloseHelper;
import lansaren.anvil.util.OpenHelper;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.ember.service.algorithm.MarketSupplier;

public class AlgorithmWorker extends QueuedServiceWorker<Algorithm> {
    protected static final int MARKET_MESSAGE_LIMIT = 512;
    protected static final int ORDER_MESSAGE_LIMIT = 32;

    /**
     * Java runs field initialisers after super(), so this copies the inherited service field once
     * the base constructor has set it.
     */
    protected final Algorithm algorithm = service;
    protected final MarketSupplier marketSupplier;
    protected final RingBuffer queue;

    public AlgorithmWorker(RingBuffer queue, Algorithm algorithm, MarketSupplier marketSupplier) {
        super(queue, algorithm, new AlgorithmInvoker(), ORDER_MESSAGE_LIMIT);

        this.marketSupplier = marketSupplier;
        this.queue          = queue;
    }

    @Override
    public void onOpen() {
        // The supplier is opened before the base worker starts, and onClose reverses the order,
        // closing it after the base worker shuts down.
        OpenHelper.open(marketSupplier);
        super.onOpen();
    }

    @Override
    public void onClose() {
        super.onClose();
        CloseHelper.close(marketSupplier);
    }

    @Override
    public int doInvoke(int workDone) {
        int work = 0;
        // market data is polled first, then the queued order messages
        if (marketSupplier != null) {
            // The null check lets a worker run with no market data. The poll returns a message
            // count, which is added to the work total, and MARKET_MESSAGE_LIMIT caps a single
            // poll.
            work += marketSupplier.poll(algorithm, MARKET_MESSAGE_LIMIT);
        }

        work += super.doInvoke(workDone);

        return work;
    }

    @Override
    public String toString() {
        return "Algorithm worker for " + algorithm.getName();
    }
}
