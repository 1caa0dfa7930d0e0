// Stand-in for the maker's binary TCP gateway (lansaren.ebit): the settings of one gateway.
package lansaren.ebit.gateway;

import lansaren.anvil.util.counter.CounterFactory;
import lansaren.ebit.gateway.session.SessionEngine;
import lansaren.ebit.gateway.session.SessionEngineContext;

import java.util.function.Function;

public final class GatewayContext extends SessionEngineContext {

    Function<SessionEngineContext, SessionEngine> sessionEngineFactory;

    public GatewayContext(final String name) {
        super(name);
    }

    public void setSessionEngineFactory(final Function<SessionEngineContext, SessionEngine> sessionEngineFactory) {
        this.sessionEngineFactory = sessionEngineFactory;
    }

    /** Accepted and not used: this gateway keeps no counters. */
    public void setCounterFactory(final CounterFactory counterFactory) {
    }

    public void setApplicationId(final int applicationId) {
        this.applicationId = applicationId;
    }

    public void setApplicationVersion(final int applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public void setSocketReceiveBufferSize(final int socketReceiveBufferSize) {
        this.socketReceiveBufferSize = socketReceiveBufferSize;
    }

    public void setSocketSendBufferSize(final int socketSendBufferSize) {
        this.socketSendBufferSize = socketSendBufferSize;
    }

    public void setReceiverBufferSize(final int receiverBufferSize) {
        this.receiverBufferSize = receiverBufferSize;
    }

    public void setSenderBufferSize(final int senderBufferSize) {
        this.senderBufferSize = senderBufferSize;
    }
}
