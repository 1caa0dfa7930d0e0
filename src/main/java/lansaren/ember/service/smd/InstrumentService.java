/*
 * Runs a TimebaseInstrumentConsumer on its own worker thread, but only once this node is the
 * cluster leader. The WorkerRunner is built in the constructor and opened when a LEADER node
 * status event arrives. Closing, liveness checks and shutdown signalling all delegate to the
 * runner. The service identifies itself by the name SECURITIES and by an ID encoded from that
 * name.
 */
package lansaren.ember.service.smd;

import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.service.AsyncService;
import lansaren.anvil.service.NodeEventHandler;
import lansaren.anvil.util.CloseHelper;
import lansaren.anvil.util.LoggingExceptionHandler;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.concurrent.WorkerRunner;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class InstrumentService implements NodeEventHandler, AsyncService {

    protected static final String NAME = "SECURITIES";
    /**
     * The alphanumeric codec packs the name into a long, so changing NAME changes the ID.
     */
    @Alphanumeric protected static final long ID = AlphanumericCodec.encode(NAME);

    private WorkerRunner runner;

    public InstrumentService(TimebaseInstrumentConsumer worker, IdleStrategy strategy, ThreadFactory factory) {
        this.runner = new WorkerRunner(factory, worker, strategy, LoggingExceptionHandler.DEFAULT);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public long getId() {
        return ID;
    }

    // AsyncService

    @Override
    public void open() {
        // runner is started once this node becomes leader
    }

    @Override
    public void close() {
        CloseHelper.close(runner);
    }

    @Override
    public void close(long timeout, TimeUnit unit) {
        // The timeout and unit are ignored, and closing goes through CloseHelper straight away.
        close();
    }

    @Override
    public boolean isAlive() {
        return runner.isAlive();
    }

    @Override
    public void signalToClose() {
        runner.signalToClose();
    }

    @Override
    public boolean awaitClose(long timeout, TimeUnit unit) {
        return runner.awaitClose(timeout, unit);
    }

    // NodeEventHandler

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        // FOLLOWER, CANDIDATE and BOOTSTRAP events leave the runner untouched, and a node that
        // stops being leader does not stop the runner here.
        if (event.getNodeStatus() == NodeStatus.LEADER)
            runner.open();
    }
}
