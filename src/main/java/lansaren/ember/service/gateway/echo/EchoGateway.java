package lansaren.ember.service.gateway.echo;

import lansaren.anvil.service.ReliableService;

/**
 * Marks echo gateway services, adding no members to ReliableService.
 */
public interface EchoGateway extends ReliableService {
}
