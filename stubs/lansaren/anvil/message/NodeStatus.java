// Stand-in for the maker's service framework (lansaren.anvil.message): the role of this node.
package lansaren.anvil.message;

public enum NodeStatus {
    BOOTSTRAP, CANDIDATE, LEADER, FOLLOWER
}
