// Stand-in for the maker's clustering runtime (lansaren.cluster): the role of this node; a single node is always MASTER.
package lansaren.cluster;

public enum ClusterRole {
    MASTER
}
