/*
 * Holds the listening address and buffer sizes for the message bus, with defaults, and builds the
 * service from them. create reads the current settings into a GatewayContext and wraps that
 * context in a new Gateway. It returns an EbitMessageBusService that uses the Ember from the
 * service context as its shutdown-response handler. Each session engine the gateway asks for is a
 * new EbitMessageBusSessionEngine bound to that same Ember.
 */
package lansaren.ember.service.bus.ebit;

import lansaren.anvil.util.annotation.Optional;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.ebit.gateway.Gateway;
import lansaren.ebit.gateway.GatewayContext;
import lansaren.ember.bus.client.ebit.EbitMessageBusProtocol;
import lansaren.ember.service.Ember;
import lansaren.ember.service.bus.MessageBusService;
import lansaren.ember.service.bus.MessageBusServiceContext;
import lansaren.ember.service.bus.MessageBusServiceFactory;

public final class EbitMessageBusServiceFactory implements MessageBusServiceFactory {

    /**
     * Loopback by default, so only clients on the same machine can connect until another host is
     * set.
     */
    private String host = "127.0.0.1";
    private int port = 8989;

    /**
     * Default 1048576 is 2^20; the socket send default below is twice that, 2097152.
     */
    @Optional
    private int socketReceiveBufferSize = 1048576;
    @Optional
    private int socketSendBufferSize = 2097152;
    /**
     * The receiver and sender buffer defaults are both 131072, which is 2^17; they are set on the
     * context separately from the socket buffer sizes.
     */
    @Optional
    private int receiverBufferSize = 131072;
    @Optional
    private int senderBufferSize = 131072;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getSocketReceiveBufferSize() {
        return socketReceiveBufferSize;
    }

    public void setSocketReceiveBufferSize(int socketReceiveBufferSize) {
        this.socketReceiveBufferSize = socketReceiveBufferSize;
    }

    public int getSocketSendBufferSize() {
        return socketSendBufferSize;
    }

    public void setSocketSendBufferSize(int socketSendBufferSize) {
        this.socketSendBufferSize = socketSendBufferSize;
    }

    public int getReceiverBufferSize() {
        return receiverBufferSize;
    }

    public void setReceiverBufferSize(int receiverBufferSize) {
        this.receiverBufferSize = receiverBufferSize;
    }

    public int getSenderBufferSize() {
        return senderBufferSize;
    }

    public void setSenderBufferSize(int senderBufferSize) {
        this.senderBufferSize = senderBufferSize;
    }

    @Override
    public MessageBusService create(MessageBusServiceContext serviceContext) {
        Ember ember = serviceContext.getEmber();
        CounterFactory counters = serviceContext.getCounterFactory();
        GatewayContext gatewayContext = createGatewayContext(ember, counters);
        Gateway gateway = new Gateway(gatewayContext);
        // Ember is passed as the ShutdownResponseHandler, so the service's shutdown responses go
        // to it.
        return new EbitMessageBusService(gateway, serviceContext.getEmber());
    }

    private GatewayContext createGatewayContext(Ember ember, CounterFactory counters) {
        GatewayContext context = new GatewayContext("Message Bus");

        // The gateway calls this with a session context; each call creates a new engine, and every
        // engine shares this one Ember.
        context.setSessionEngineFactory(sessionContext -> new EbitMessageBusSessionEngine(sessionContext, ember));
        context.setCounterFactory(counters);

        // The id and version come from EbitMessageBusProtocol, the same class the service uses to
        // test subscription flags, so both ends of this package rely on one protocol definition.
        context.setApplicationId(EbitMessageBusProtocol.APPLICATION_ID);
        context.setApplicationVersion(EbitMessageBusProtocol.APPLICATION_VERSION);

        context.setHost(host);
        context.setPort(port);

        context.setSocketReceiveBufferSize(socketReceiveBufferSize);
        context.setSocketSendBufferSize(socketSendBufferSize);

        context.setReceiverBufferSize(receiverBufferSize);
        context.setSenderBufferSize(senderBufferSize);

        return context;
    }
}
