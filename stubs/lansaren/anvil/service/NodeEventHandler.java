// Stand-in for the maker's service framework (lansaren.anvil.service): receives changes of this node's role.
package lansaren.anvil.service;

import lansaren.anvil.message.NodeStatusEvent;

public interface NodeEventHandler {

    void onNodeStatusEvent(NodeStatusEvent event);
}
