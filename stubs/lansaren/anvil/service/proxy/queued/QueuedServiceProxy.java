// Stand-in for the maker's service framework (lansaren.anvil.service.proxy.queued): encodes calls into a ring buffer that a worker thread drains.
package lansaren.anvil.service.proxy.queued;

import lansaren.anvil.service.proxy.ServiceProxy;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.codec.Encoder;
import lansaren.anvil.util.concurrent.Worker;
import lansaren.anvil.util.concurrent.WorkerRunner;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.anvil.util.counter.Counter;
import lansaren.anvil.util.counter.NoOpCounter;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class QueuedServiceProxy implements ServiceProxy {

    private final RingBuffer queue;
    private final WorkerRunner runner;
    private final Counter failedOffers;
    private final Counter succeededOffers;

    public QueuedServiceProxy(RingBuffer queue, Worker worker, ThreadFactory threadFactory, IdleStrategy idleStrategy, Counter failedOffers) {
        this(queue, worker, threadFactory, idleStrategy, failedOffers, NoOpCounter.INSTANCE);
    }

    public QueuedServiceProxy(RingBuffer queue, Worker worker, ThreadFactory threadFactory, IdleStrategy idleStrategy,
                              Counter failedOffers, Counter succeededOffers) {
        this.queue = queue;
        this.runner = new WorkerRunner(threadFactory, worker, idleStrategy);
        this.failedOffers = failedOffers;
        this.succeededOffers = succeededOffers;
    }

    /** Starts the worker thread. */
    @Override
    public void open() {
        runner.open();
    }

    @Override
    public void close() {
        runner.close();
    }

    @Override
    public void close(long timeout, TimeUnit unit) {
        runner.close(timeout, unit);
    }

    @Override
    public void signalToClose() {
        runner.signalToClose();
    }

    @Override
    public boolean awaitClose(long timeout, TimeUnit unit) {
        return runner.awaitClose(timeout, unit);
    }

    /** A queue has a single term. */
    @Override
    public long term() {
        return 0;
    }

    @Override
    public int maxWindowLength() {
        return queue.capacity();
    }

    @Override
    public <M> boolean offer(int messageType, int messageLength, M message, Encoder<M> encoder) {
        return count(queue.write(messageType, messageLength, message, encoder));
    }

    @Override
    public <M> boolean offer(int messageType, int messageLength, M message, Encoder<M> encoder, int windowLimit) {
        return count(queue.size() + messageLength <= windowLimit && queue.write(messageType, messageLength, message, encoder));
    }

    @Override
    public boolean offer(int messageType, Buffer buffer, int offset, int length) {
        return count(queue.write(messageType, buffer, offset, length));
    }

    @Override
    public boolean offer(int messageType, Buffer buffer, int offset, int length, int windowLimit) {
        return count(queue.size() + length <= windowLimit && queue.write(messageType, buffer, offset, length));
    }

    private boolean count(boolean accepted) {
        (accepted ? succeededOffers : failedOffers).incrementOrdered();
        return accepted;
    }
}
