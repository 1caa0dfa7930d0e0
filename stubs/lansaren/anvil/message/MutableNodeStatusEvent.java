// Stand-in for the maker's service framework (lansaren.anvil.message): a NodeStatusEvent with setters.
package lansaren.anvil.message;

public class MutableNodeStatusEvent implements NodeStatusEvent {

    private NodeStatus nodeStatus;

    @Override
    public NodeStatus getNodeStatus() {
        return nodeStatus;
    }

    public void setNodeStatus(NodeStatus nodeStatus) {
        this.nodeStatus = nodeStatus;
    }

    @Override
    public String toString() {
        return "NodeStatusEvent{\"nodeStatus\": " + nodeStatus + "}";
    }
}
