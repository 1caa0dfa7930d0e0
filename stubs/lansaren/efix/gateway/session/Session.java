// Stand-in for the maker's FIX engine (lansaren.efix): one client session of an acceptor gateway, listening on its own port.
package lansaren.efix.gateway.session;

import lansaren.anvil.util.AsciiString;
import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.clock.CachedEpochClock;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.efix.AbstractSession;
import lansaren.efix.gateway.Gateway;
import lansaren.efix.gateway.GatewayContext;
import lansaren.efix.gateway.message.authentication.AuthenticationRequest;
import lansaren.efix.message.FieldException;
import lansaren.efix.message.Header;
import lansaren.efix.message.Message;
import lansaren.efix.message.builder.FastMessageBuilder;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.efix.message.field.MsgType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * The client logs on with SenderCompID = the context's target CompID and, when a password is set, Password(554);
 * with authentication enabled the gateway's authentication service must accept it too. Sequence numbers are kept in
 * memory; resend requests are answered with a gap fill. Messages go out through the gateway's send queue.
 */
public abstract class Session extends AbstractSession {
    protected final String gatewayName;
    /** The target CompID as an alphanumeric. */
    protected final long sessionId;
    protected final CachedEpochClock cachedEpochClock;
    protected final AsciiStringBuilder stringBuilder = new AsciiStringBuilder();
    protected SessionStatus sessionStatus = SessionStatus.TRANSPORT_DISCONNECTED;

    private final Gateway gateway;
    private final GatewayContext context;
    private final int localPort;
    private final AsciiString password;
    private final AsciiStringFlyweight passwordField = new AsciiStringFlyweight();
    private final UnsafeBuffer bodyBuffer;
    private final FastMessageBuilder body = new FastMessageBuilder();
    private final UnsafeBuffer record;
    private CharSequence sendMsgType;
    private ServerSocketChannel acceptor;
    private int connection;
    private boolean authenticating;
    private long correlationId;
    private long authenticationDeadline;

    protected Session(SessionContext sessionContext) {
        this(sessionContext, sessionContext.getGateway().getContext());
    }

    private Session(SessionContext sessionContext, GatewayContext context) {
        super(context.getBeginString(), context.getSenderCompId(), null, sessionContext.getTargetCompId(), null, context.getCachedEpochClock(),
            false, context.getMessageBufferSize(), context.getReceiverBufferSize(), context.getSocketSendBufferSize());
        this.gateway = sessionContext.getGateway();
        this.context = context;
        this.gatewayName = context.getName();
        this.sessionId = AlphanumericCodec.encode(sessionContext.getTargetCompId());
        this.cachedEpochClock = context.getCachedEpochClock();
        this.localPort = sessionContext.getLocalPort();
        this.password = AsciiString.of(sessionContext.getPassword());
        this.bodyBuffer = new UnsafeBuffer(new byte[context.getMessageBufferSize()]);
        this.record = new UnsafeBuffer(new byte[frameBuffer.capacity() + 12]);
        body.wrap(bodyBuffer);
        logonTimeout = context.getLogonTimeout();
        logoutTimeout = context.getLogoutTimeout();
        testRequestTimeout = context.getTestRequestTimeout();
        disconnectTimeout = context.getKeepAliveTimeout();
    }

    // hooks for subclasses

    /** Session-level messages; a Logon comes here while the status is still TRANSPORT_CONNECTED. */
    protected void onAdminMessage(Header header, Message message) {
    }

    protected abstract void onAppMessage(Header header, Message message);

    protected void onSessionStatusUpdate(SessionStatus oldStatus, SessionStatus newStatus, CharSequence reason) {
    }

    // sending

    public boolean canSendMessage() {
        return loggedOn();
    }

    /** Starts an application message; its body is written to the returned builder, the header and trailer are added on finish. */
    protected MessageBuilder beginSend(CharSequence msgType) {
        sendMsgType = msgType;
        body.clear();
        return body;
    }

    /** false when the session is not logged on or the send queue is full. */
    protected boolean finishSend() {
        return loggedOn() && send(sendMsgType, bodyBuffer, 0, body.size());
    }

    /** Like finishSend, but a full send queue disconnects the client. */
    protected boolean finishSendOrDisconnect() {
        if (finishSend())
            return true;
        if (loggedOn())
            disconnect("Send queue is full");
        return false;
    }

    /** BusinessMessageReject(j). */
    protected void sendBusinessRejectOrDisconnect(int refSeqNum, CharSequence refMsgType, int reason, CharSequence text) {
        MessageBuilder builder = beginSend(MsgType.BUSINESS_MESSAGE_REJECT);
        builder.addInt(45, refSeqNum);
        builder.addString(372, refMsgType);
        builder.addInt(380, reason);
        if (text != null)
            builder.addString(58, text);
        finishSendOrDisconnect();
    }

    public CharSequence getTargetCompId() {
        return targetCompId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public SessionStatus getSessionStatus() {
        return sessionStatus;
    }

    // driven by the gateway

    public void bind() {
        if (acceptor != null)
            return;
        try {
            acceptor = ServerSocketChannel.open();
            acceptor.setOption(StandardSocketOptions.SO_REUSEADDR, true);
            acceptor.bind(new InetSocketAddress(context.getLocalAddress(), localPort));
            acceptor.configureBlocking(false);
        } catch (IOException e) {
            unbind();
            throw new UncheckedIOException("Gateway " + gatewayName + " can't listen on " + context.getLocalAddress() + ":" + localPort, e);
        }
    }

    public void unbind() {
        try {
            if (acceptor != null)
                acceptor.close();
        } catch (IOException e) {
            onError(e);
        }
        acceptor = null;
    }

    /** Accepts a connection, handles up to limit received messages and runs the timers; returns the work done. */
    public int work(int limit, boolean checkConnections) {
        int work = checkConnections && acceptor != null ? accept() : 0;
        if (connected()) {
            work += receive(limit);
            checkTimers();
            if (authenticating && cachedEpochClock.time() >= authenticationDeadline) {
                authenticating = false;
                refuse("Authentication timeout");
            }
            if (loggedOn() && (state.nextSenderSeqNum() > context.getSenderSeqNumLimit() || state.nextTargetSeqNum() > context.getTargetSeqNumLimit()))
                logout("Sequence number limit reached");
        }
        return work;
    }

    private int accept() {
        try {
            SocketChannel channel = acceptor.accept();
            if (channel == null)
                return 0;
            if (connected() || !gateway.isAccepting()) {
                channel.close();
            } else {
                channel.setOption(StandardSocketOptions.SO_SNDBUF, context.getSocketSendBufferSize());
                channel.setOption(StandardSocketOptions.SO_RCVBUF, context.getSocketReceiveBufferSize());
                connection++;
                if (context.isSessionReset())
                    resetSeqNums();
                connect(channel);
            }
            return 1;
        } catch (IOException e) {
            onError(e);
            return 0;
        }
    }

    /** A message of this session taken from the send queue; dropped when its connection is gone. */
    public void sendQueued(int connection, Buffer buffer, int offset, int length) {
        if (connection == this.connection)
            writeOut(buffer, offset, length);
    }

    public int flush() {
        return flushOut();
    }

    public void onAuthenticationResponse(long correlationId, boolean success, CharSequence error) {
        if (!authenticating || correlationId != this.correlationId)
            return;
        authenticating = false;
        if (success)
            completeLogon();
        else
            refuse(error == null || error.length() == 0 ? "Authentication failed" : error);
    }

    // session layer

    @Override
    protected void validateLogon(Message message) {
        super.validateLogon(message);
        if (!gateway.isAccepting())
            throw new IllegalStateException("Gateway " + gatewayName + " does not accept logons now");
        if (password != null && !password.equals(message.getString(554, passwordField, null)))
            throw new FieldException(554, "Wrong Password(554)");
    }

    @Override
    protected boolean authenticate() {
        if (!context.isEnableAuthentication())
            return true;
        AuthenticationRequest.encode(record, ++correlationId, context.getGatewayId(), sessionId);
        if (!context.getToAuthenticationQueue().write(AuthenticationRequest.MESSAGE_TYPE, record, 0, AuthenticationRequest.LENGTH))
            throw new IllegalStateException("Authentication queue is full");
        authenticating = true;
        authenticationDeadline = cachedEpochClock.time() + context.getAuthenticationTimeout();
        return false;
    }

    @Override
    protected boolean transmit(Buffer buffer, int offset, int length) {
        record.putLong(0, sessionId);
        record.putInt(8, connection);
        record.putBytes(12, buffer, offset, length);
        return context.getSendQueue().write(1, record, 0, length + 12);
    }

    @Override
    protected final void onStatus(lansaren.efix.endpoint.state.SessionStatus previous, lansaren.efix.endpoint.state.SessionStatus next, CharSequence reason) {
        SessionStatus oldStatus = sessionStatus;
        switch (next) {
            case DISCONNECTED:
                authenticating = false;
                sessionStatus = SessionStatus.TRANSPORT_DISCONNECTED;
                break;
            case APPLICATION_CONNECTED:
                sessionStatus = SessionStatus.SESSION_CONNECTED;
                break;
            case SENT_LOGOUT:
                sessionStatus = SessionStatus.LOGOUT_SENT;
                break;
            default:
                sessionStatus = SessionStatus.TRANSPORT_CONNECTED;
        }
        if (oldStatus != sessionStatus)
            onSessionStatusUpdate(oldStatus, sessionStatus, reason);
    }

    @Override
    protected final void onAdmin(Header header, Message message) {
        onAdminMessage(header, message);
    }

    @Override
    protected final void onApp(Header header, Message message) {
        onAppMessage(header, message);
    }
}
