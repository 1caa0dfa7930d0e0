// Stand-in for the maker's service framework (lansaren.anvil.message): a change of this node's role (type 10).
package lansaren.anvil.message;

public interface NodeStatusEvent {

    NodeStatus getNodeStatus();
}
