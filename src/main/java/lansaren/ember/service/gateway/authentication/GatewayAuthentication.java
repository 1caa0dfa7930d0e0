package lansaren.ember.service.gateway.authentication;

import lansaren.efix.gateway.Gateway;

/**
 * Gateways may be added to the authentication service.
 * Authenticated gateways receive responses from the authentication service via queues.
 */
public interface GatewayAuthentication {
    /**
     * The gateway must still be in CREATED status and have authentication enabled.
     */
    void addGateway(Gateway gateway);
}
