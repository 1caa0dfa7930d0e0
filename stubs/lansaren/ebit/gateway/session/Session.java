// Stand-in for the maker's binary TCP gateway (lansaren.ebit): a logged-on connection; a subclass handles its application messages.
package lansaren.ebit.gateway.session;

import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

public abstract class Session {

    protected static final Log LOG = LogFactory.getLog(Session.class);

    protected final String gatewayName;
    protected int applicationFlags;
    Connection connection;

    protected Session(final SessionContext context) {
        this.gatewayName = context.engine.context.name;
    }

    protected abstract void onAppMessage(int type, Buffer body, int offset, int length);

    public int getApplicationFlags() {
        return applicationFlags;
    }

    public boolean canSendMessage() {
        return !connection.isClosed();
    }

    /** Disconnects when the frame does not fit in the send buffer, i.e. the client reads too slowly. */
    public <T> void sendOrDisconnect(final T message, final MonoEncoder<T> encoder) {
        final int offset = connection.claim(encoder.getMessageType(), encoder.size(message));
        if (offset < 0) {
            LOG.warn("%s. Connection %s can't take more messages").with(gatewayName).with(connection.id);
            disconnect();
        } else {
            encoder.encode(message, connection.sendBuffer, offset);
            connection.flush();
        }
    }

    public void disconnect() {
        connection.close();
    }
}
