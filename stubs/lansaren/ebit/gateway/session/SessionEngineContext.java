// Stand-in for the maker's binary TCP gateway (lansaren.ebit): the settings a session engine reads (filled in by GatewayContext).
package lansaren.ebit.gateway.session;

public abstract class SessionEngineContext {

    protected final String name;
    protected int applicationId;
    protected int applicationVersion;
    protected String host;
    protected int port;
    protected int socketReceiveBufferSize;
    protected int socketSendBufferSize;
    protected int receiverBufferSize;
    protected int senderBufferSize;

    protected SessionEngineContext(final String name) {
        this.name = name;
    }
}
