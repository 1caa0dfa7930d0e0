/*
 * Adapts an EmberService to the cluster's replicated-service callbacks. It tracks the node's
 * status through replay and role changes, forwards each new status to the service as a
 * NodeStatusEvent, and hands incoming cluster messages to an EmberInvoker. The nodeStatus field is
 * the shared state: onReplayBegin sets BOOTSTRAP, onReplayEnd moves to CANDIDATE, and onRoleChange
 * later sets LEADER or FOLLOWER. Worker-loop and shutdown callbacks reach the service only when it
 * also implements ServiceWorkerAware.
 */
package lansaren.ember.service.proxy;

import lansaren.anvil.message.MutableNodeStatusEvent;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.cluster.ClusterRole;
import lansaren.cluster.service.ClusteredService;
import lansaren.ember.service.EmberInvoker;
import lansaren.ember.service.EmberService;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

/**
 * Supports clustering for {@link EmberService}.
 */
public class ClusteredEmber implements ClusteredService {

    private static final Log LOG = LogFactory.getLog(ClusteredEmber.class);

    protected final EmberService ember;
    protected final EmberInvoker<EmberService> invoker;
    protected final ServiceWorkerAware workerAware;

    /**
     * Null until the first replay or role callback, so a message arriving before then is invoked
     * with the replay flag false.
     */
    private NodeStatus nodeStatus;

    public ClusteredEmber(EmberService ember) {
        this.ember = ember;
        this.invoker = new EmberInvoker<>();
        // Resolved once here, so each worker and close callback only needs a null check.
        this.workerAware = ember instanceof ServiceWorkerAware ? (ServiceWorkerAware) ember : null;
    }

    @Override
    public void onReplayBegin() {
        nodeStatus = NodeStatus.BOOTSTRAP;
    }

    @Override
    public void onReplayEnd() {
        nodeStatus = NodeStatus.CANDIDATE;

        MutableNodeStatusEvent event = new MutableNodeStatusEvent();
        event.setNodeStatus(nodeStatus);

        LOG.info("Replay ended: Changing cluster role to %s").with(event.getNodeStatus());
        ember.onNodeStatusEvent(event);
    }

    @Override
    public void onRoleChange(ClusterRole role) {
        // Any role other than MASTER maps to FOLLOWER.
        nodeStatus = (role == ClusterRole.MASTER ? NodeStatus.LEADER : NodeStatus.FOLLOWER);

        MutableNodeStatusEvent event = new MutableNodeStatusEvent();
        event.setNodeStatus(nodeStatus);

        LOG.trace("Changing cluster role to %s").with(event.getNodeStatus());
        ember.onNodeStatusEvent(event);
    }

    @Override
    public int doFirst() {
        int workDone = 0;
        if (workerAware != null)
            workDone += workerAware.doFirst(workDone);

        return workDone;
    }

    @Override
    public int doLast(int ignore) {
        int workDone = 0;
        if (workerAware != null)
            workDone += workerAware.doLast(workDone);

        return workDone;
    }

    @Override
    public void onMessage(int messageType, Buffer buffer, int offset, int length) {
        // The first argument is true only between onReplayBegin and onReplayEnd, which lets the
        // invoker tell replayed messages from live ones.
        invoker.invoke(nodeStatus == NodeStatus.BOOTSTRAP, messageType, buffer, offset, length, ember);
    }

    @Override
    public void open() {
        ember.open();
    }

    @Override
    public void close() {
        ember.close();
    }

    @Override
    public void signalToClose() {
        if (workerAware != null)
            workerAware.onCloseSignal();
    }

    @Override
    public boolean wantsToClose() {
        return workerAware != null && workerAware.wantsToClose();
    }

    @Override
    public boolean readyToClose() {
        // With no worker-aware service there is nothing to wait for, so this returns true at once,
        // while wantsToClose returns false in the same case.
        return workerAware == null || workerAware.readyToClose();
    }
}
