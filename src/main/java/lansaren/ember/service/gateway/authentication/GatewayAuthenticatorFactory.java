package lansaren.ember.service.gateway.authentication;

/**
 * Collects gateways and creates the authentication service that serves them.
 */
public interface GatewayAuthenticatorFactory extends GatewayAuthentication {
    /**
     * Fails when no gateway has been added.
     */
    GatewayAuthenticator create(GatewayAuthenticatorContext context);
}
