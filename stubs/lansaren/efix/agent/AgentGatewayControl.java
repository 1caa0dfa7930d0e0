// Stand-in for the maker's FIX engine (lansaren.efix): the remote control agent that gateways register with.
package lansaren.efix.agent;

import lansaren.efix.gateway.Gateway;

public interface AgentGatewayControl {
    void addGateway(Gateway gateway);
}
