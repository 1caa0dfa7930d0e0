// Stand-in for the maker's binary TCP gateway (lansaren.ebit): accepts TCP connections on host:port while enabled, logs them
// on and moves frames between them and the sessions that the subclass assigns, all on the thread that calls doWork.
package lansaren.ebit.gateway.session;

import lansaren.anvil.util.buffer.Buffer;
import lansaren.ebit.core.message.LogonRequest;
import org.agrona.CloseHelper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public abstract class SessionEngine {

    final SessionEngineContext context;
    final List<Session> sessions = new ArrayList<>();
    private final List<Connection> connections = new ArrayList<>();
    private BiConsumer<SessionEngineStatus, SessionEngineStatus> statusListener = (previous, next) -> { };
    private SessionEngineStatus status = SessionEngineStatus.ACTIVE;
    private ServerSocketChannel server;
    private boolean enabled;
    private long nextConnectionId;

    protected SessionEngine(final SessionEngineContext context) {
        this.context = context;
    }

    protected abstract Session assignSessionForConnection(long connectionId, int remoteIp, LogonRequest request);

    public void setStatusListener(final BiConsumer<SessionEngineStatus, SessionEngineStatus> statusListener) {
        this.statusListener = statusListener;
    }

    public SessionEngineStatus getStatus() {
        return status;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    /** Listens on host:port only while enabled; connections made meanwhile stay. */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /** Stops listening and reading; each connection is closed once its pending output is written. */
    public void signalToClose() {
        if (status == SessionEngineStatus.ACTIVE) {
            setStatus(SessionEngineStatus.CLOSING);
        }
    }

    public int doWork() {
        final boolean active = status == SessionEngineStatus.ACTIVE;
        int work = (active && enabled) ? accept() : unbind();
        for (int i = 0; i < connections.size(); i++) {
            final Connection connection = connections.get(i);
            work += connection.flush();
            if (active) {
                work += connection.receive();
            } else if (connection.isDrained()) {
                connection.close();
            }
        }
        if (connections.removeIf(Connection::isClosed)) {
            work++;
        }
        if (status == SessionEngineStatus.CLOSING && connections.isEmpty()) {
            setStatus(SessionEngineStatus.READY_TO_CLOSE);
        }
        return work;
    }

    public void close() {
        unbind();
        connections.forEach(Connection::close);
        connections.clear();
    }

    void onFrame(final Connection connection, final int type, final Buffer buffer, final int offset, final int length) {
        if (connection.session != null) {
            connection.session.onAppMessage(type, buffer, offset, length);
        } else if (type != Connection.LOGON || length != Connection.LOGON_LENGTH ||
                buffer.getInt(offset, Connection.ORDER) != context.applicationId ||
                buffer.getInt(offset + 4, Connection.ORDER) != context.applicationVersion) {
            Session.LOG.warn("%s. Connection %s sent no valid logon").with(context.name).with(connection.id);
            connection.close();
        } else {
            final int flags = buffer.getInt(offset + 8, Connection.ORDER);
            final Session session = assignSessionForConnection(connection.id, connection.remoteIp, new LogonRequest(flags));
            session.connection = connection;
            connection.session = session;
            sessions.add(session);
            connection.claim(Connection.LOGON_ACK, 0);
            connection.flush();
            Session.LOG.info("%s. Connection %s logged on with flags %s").with(context.name).with(connection.id).with(flags);
        }
    }

    private int accept() {
        try {
            if (server == null) {
                server = ServerSocketChannel.open();
                server.configureBlocking(false);
                server.setOption(StandardSocketOptions.SO_RCVBUF, context.socketReceiveBufferSize);
                server.bind(new InetSocketAddress(context.host, context.port));
                Session.LOG.info("%s. Listening on %s:%s").with(context.name).with(context.host).with(context.port);
            }
            int accepted = 0;
            for (SocketChannel channel; (channel = server.accept()) != null; accepted++) {
                channel.configureBlocking(false);
                channel.setOption(StandardSocketOptions.TCP_NODELAY, true);
                channel.setOption(StandardSocketOptions.SO_SNDBUF, context.socketSendBufferSize);
                connections.add(new Connection(this, nextConnectionId++, channel));
            }
            return accepted;
        } catch (final IOException e) {
            unbind();
            throw new UncheckedIOException(e);
        }
    }

    private int unbind() {
        if (server != null) {
            CloseHelper.quietClose(server);
            server = null;
            Session.LOG.info("%s. Stopped listening").with(context.name);
        }
        return 0;
    }

    private void setStatus(final SessionEngineStatus next) {
        final SessionEngineStatus previous = status;
        status = next;
        statusListener.accept(previous, next);
    }
}
