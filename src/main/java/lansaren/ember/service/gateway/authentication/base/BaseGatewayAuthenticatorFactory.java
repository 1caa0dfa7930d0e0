/*
 * Collects gateways for authentication and builds the worker that serves them. addGateway accepts
 * a gateway only while its status is CREATED and its context has authentication enabled, recording
 * a GatewayHandle with its id and queues. create then requires at least one recorded gateway,
 * builds the worker over the handles and wraps it with the context's thread factory and idle
 * strategy. Gateways must therefore be added before create is called.
 */
package lansaren.ember.service.gateway.authentication.base;

import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.efix.gateway.Gateway;
import lansaren.efix.gateway.GatewayContext;
import lansaren.efix.gateway.GatewayStatus;
import lansaren.ember.service.gateway.authentication.GatewayAuthenticator;
import lansaren.ember.service.gateway.authentication.GatewayAuthenticatorContext;
import lansaren.ember.service.gateway.authentication.GatewayAuthenticatorFactory;
import lansaren.ember.service.gateway.authentication.GatewayAuthenticatorProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadFactory;

public class BaseGatewayAuthenticatorFactory implements GatewayAuthenticatorFactory {

    /**
     * Handles stay in insertion order, and the worker is built from this same list; adding the
     * same gateway twice records two handles.
     */
    protected final List<GatewayHandle> gateways = new ArrayList<>();

    @Override
    public void addGateway(Gateway gateway) {
        GatewayStatus status = gateway.getGatewayStatus();
        if (status != GatewayStatus.CREATED) {
            throw new IllegalStateException("Gateway status is not CREATED: " + status);
        }

        GatewayContext context = gateway.getContext();
        if (!context.isEnableAuthentication()) {
            throw new IllegalStateException("GatewayContext.isEnableAuthentication is false, please set it to true");
        }

        GatewayHandle handle = new GatewayHandle(context);
        gateways.add(handle);
    }

    @Override
    public GatewayAuthenticator create(GatewayAuthenticatorContext context) {
        conclude();

        BaseGatewayAuthenticatorWorker worker = createWorker();
        ThreadFactory threadFactory = context.getThreadFactory();
        IdleStrategy idleStrategy = context.getIdleStrategy();

        return new GatewayAuthenticatorProxy(worker, threadFactory, idleStrategy);
    }

    /**
     * Subclasses can override this to supply a different worker over the same recorded handles.
     */
    protected BaseGatewayAuthenticatorWorker createWorker() {
        return new BaseGatewayAuthenticatorWorker(gateways);
    }

    protected void conclude() {
        if (gateways.isEmpty()) {
            throw new IllegalArgumentException("No gateways specified");
        }
    }
}
