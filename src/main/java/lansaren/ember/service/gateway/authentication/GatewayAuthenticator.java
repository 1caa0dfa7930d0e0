package lansaren.ember.service.gateway.authentication;

import lansaren.anvil.util.Disposable;

/**
 * The authentication service lives on its own thread and communicates with authenticated gateways using queues.
 */
public interface GatewayAuthenticator extends Disposable {
}
