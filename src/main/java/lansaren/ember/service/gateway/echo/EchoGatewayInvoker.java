package lansaren.ember.service.gateway.echo;

import lansaren.anvil.service.ReliableServiceInvoker;

/**
 * Invoker for EchoGateway calls, used by EchoGatewayWorker; it declares no members.
 */
public class EchoGatewayInvoker  extends ReliableServiceInvoker<EchoGateway> {
}
