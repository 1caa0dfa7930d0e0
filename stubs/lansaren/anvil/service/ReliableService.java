// Stand-in for the maker's service framework (lansaren.anvil.service): a service that follows this node's role.
package lansaren.anvil.service;

public interface ReliableService extends Service, NodeEventHandler {
}
