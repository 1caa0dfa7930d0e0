// Stand-in for the maker's service framework (lansaren.anvil.service): a service that keeps this node's role, BOOTSTRAP until told otherwise.
package lansaren.anvil.service;

import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.util.annotation.Alphanumeric;

public abstract class ClusterAwareService extends AbstractService implements ReliableService {

    private volatile NodeStatus state = NodeStatus.BOOTSTRAP;

    protected ClusterAwareService(@Alphanumeric long id, String name) {
        super(id, name);
    }

    @Override
    public void open() {
    }

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        state = event.getNodeStatus();
    }

    public NodeStatus getState() {
        return state;
    }

    public boolean isLeader() {
        return state == NodeStatus.LEADER;
    }

    public boolean inBootstrap() {
        return state == NodeStatus.BOOTSTRAP;
    }
}
