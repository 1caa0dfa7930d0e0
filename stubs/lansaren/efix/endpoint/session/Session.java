// Stand-in for the maker's FIX engine (lansaren.efix): a single FIX session, acceptor or initiator, with a message log, a sequence number state and a message store.
package lansaren.efix.endpoint.session;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.clock.SystemEpochClock;
import lansaren.efix.AbstractSession;
import lansaren.efix.SessionId;
import lansaren.efix.SessionType;
import lansaren.efix.endpoint.connector.ConnectionException;
import lansaren.efix.endpoint.log.MessageLog;
import lansaren.efix.endpoint.state.SessionStatus;
import lansaren.efix.endpoint.store.MessageStore;
import lansaren.efix.message.Header;
import lansaren.efix.message.Message;
import lansaren.efix.message.builder.FastMessageBuilder;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.efix.message.field.MsgType;
import lansaren.efix.schedule.SessionSchedule;
import org.agrona.CloseHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * Driven by its owner: open(), then work() (connect or accept, read, timers) and flush() (write out) on every cycle,
 * deactivate() to log out, close(). Application messages sent while not logged on are only stored, under their
 * sequence numbers, so the peer gets them through its resend request after the next logon; resend requests are
 * answered from the store, with gap fills for the session-level messages.
 */
public class Session extends AbstractSession {
    private static final int MAX_MESSAGE_SIZE = 64 * 1024;
    private static final int RECEIVE_LIMIT = 256;

    protected final SessionId sessionId;
    protected final MessageBuilder builder = new FastMessageBuilder();
    /** Room for the body of one application message. */
    protected final UnsafeBuffer messageBuffer = new UnsafeBuffer(new byte[MAX_MESSAGE_SIZE]);
    protected final AsciiStringFlyweight wrapper = new AsciiStringFlyweight();

    private final InetSocketAddress address;
    private final boolean acceptorType;
    private final MessageLog log;
    private final MessageStore store;
    private final SessionSchedule schedule;
    private final UnsafeBuffer resendBuffer = new UnsafeBuffer(new byte[MAX_MESSAGE_SIZE + 1024]);
    private final Message resent = new Message();
    private final AsciiStringFlyweight resentType = new AsciiStringFlyweight();
    private ServerSocketChannel acceptor;
    private SocketChannel connecting;
    private long connectTime;
    private boolean active;
    private boolean insideSchedule;
    private long scheduleCheckTime = Long.MIN_VALUE;

    public Session(SessionContext context) {
        super(context.version().beginString(), context.sessionId().senderCompId(), context.sessionId().senderSubId(),
            context.sessionId().targetCompId(), context.sessionId().targetSubId(), SystemEpochClock.INSTANCE,
            context.type() == SessionType.INITIATOR, MAX_MESSAGE_SIZE, 4 * MAX_MESSAGE_SIZE, 16 * MAX_MESSAGE_SIZE);
        this.sessionId = context.sessionId();
        this.address = context.address();
        this.acceptorType = context.type() == SessionType.ACCEPTOR;
        this.log = context.log();
        this.store = context.store();
        this.schedule = context.schedule();
        if (context.state() != null)
            state = context.state();
        logonTimeout = context.logonTimeout();
        logoutTimeout = context.logoutTimeout();
        resetOnLogon = context.resetSeqNumsOnLogon();
    }

    // hooks

    protected void onStatusUpdate(SessionStatus previous, SessionStatus current) {
    }

    protected void onAppMessage(Header header, Message message) {
    }

    protected void processError(Exception e) {
        onError(e);
    }

    // life cycle

    /** An acceptor starts listening; an initiator connects in work(). */
    public void open() {
        active = true;
        if (acceptorType) {
            try {
                acceptor = ServerSocketChannel.open();
                acceptor.setOption(StandardSocketOptions.SO_REUSEADDR, true);
                acceptor.bind(address);
                acceptor.configureBlocking(false);
            } catch (IOException e) {
                closeAcceptor();
                throw new ConnectionException("Can't listen on " + address, e);
            }
        }
    }

    public void close() {
        active = false;
        disconnect("Session closed");
        closeAcceptor();
        try {
            if (connecting != null)
                connecting.close();
        } catch (IOException e) {
            processError(e);
        }
        connecting = null;
        if (log != null)
            log.close();
        if (store != null)
            store.close();
    }

    /** Logs out and takes no more connections; active() turns false once disconnected. */
    public void deactivate() {
        active = false;
        logout("Session deactivated");
    }

    public boolean active() {
        return active || connected();
    }

    public int work() {
        int work = 0;
        long now = now();
        if (now >= scheduleCheckTime + 1000) {
            scheduleCheckTime = now;
            insideSchedule = schedule.isInside(now);
        }
        if (!connected()) {
            if (active && insideSchedule)
                work += acceptorType ? accept() : connect(now);
            return work;
        }
        work += receive(RECEIVE_LIMIT);
        checkTimers();
        if (!insideSchedule && loggedOn())
            logout("Outside of the session schedule");
        if (closing())
            flushOut();
        return work;
    }

    /** Writes out what was sent and flushes the message log. */
    public void flush() {
        flushOut();
        if (log != null)
            log.flush();
    }

    private int accept() {
        try {
            SocketChannel channel = acceptor.accept();
            if (channel == null)
                return 0;
            connect(channel);
            return 1;
        } catch (IOException e) {
            processError(new ConnectionException("Accept failed on " + address, e));
            return 0;
        }
    }

    private int connect(long now) {
        try {
            if (connecting == null) {
                if (now - connectTime < logonTimeout)
                    return 0;
                connectTime = now;
                connecting = SocketChannel.open();
                connecting.configureBlocking(false);
                connecting.connect(address);
            }
            if (connecting.finishConnect()) {
                SocketChannel channel = connecting;
                connecting = null;
                connect(channel);
                return 1;
            }
            if (now - connectTime >= logonTimeout)
                throw new IOException("Connect timeout");
        } catch (IOException e) {
            CloseHelper.quietClose(connecting);
            connecting = null;
            processError(new ConnectionException("Can't connect to " + address, e));
        }
        return 0;
    }

    private void closeAcceptor() {
        try {
            if (acceptor != null)
                acceptor.close();
        } catch (IOException e) {
            processError(e);
        }
        acceptor = null;
    }

    // sending

    /** Sends an application message body; without a logon it is only stored. Errors go to processError. */
    public boolean sendAppMessageSafe(CharSequence msgType, Buffer buffer, int offset, int length) {
        try {
            if (loggedOn())
                return send(msgType, buffer, offset, length);
            if (store == null)
                return false;
            int seqNum = state.nextSenderSeqNum();
            store.put(seqNum, frameBuffer, 0, frame(msgType, seqNum, NONE, buffer, offset, length));
            state.nextSenderSeqNum(seqNum + 1);
            return true;
        } catch (Exception e) {
            processError(e);
            return false;
        }
    }

    // session layer

    @Override
    protected boolean transmit(Buffer buffer, int offset, int length) {
        if (log != null)
            log.log(false, now(), buffer, offset, length);
        return writeOut(buffer, offset, length);
    }

    @Override
    protected void stored(int seqNum, CharSequence msgType, Buffer buffer, int offset, int length) {
        if (store != null && !MsgType.isAdmin(msgType))
            store.put(seqNum, buffer, offset, length);
    }

    @Override
    protected void onMessage(boolean inbound, Buffer buffer, int offset, int length) {
        if (log != null)
            log.log(inbound, now(), buffer, offset, length);
    }

    @Override
    protected void onSequenceReset() {
        if (store != null)
            store.clear();
    }

    /** Stored messages go again as possible duplicates; missing ones (session-level) are gap-filled. */
    @Override
    protected void resend(int beginSeqNo, int endSeqNo) {
        if (store == null) {
            super.resend(beginSeqNo, endSeqNo);
            return;
        }
        int gapStart = 0;
        for (int seqNum = beginSeqNo; seqNum <= endSeqNo; seqNum++) {
            int length = store.get(seqNum, resendBuffer);
            if (length < 0) {
                if (gapStart == 0)
                    gapStart = seqNum;
                continue;
            }
            if (gapStart != 0)
                sendGapFill(gapStart, seqNum);
            gapStart = 0;
            resent.wrap(resendBuffer, 0, length);
            int bodyStart = resent.getFieldValueEnd(52, 0) + 1;
            int bodyEnd = resent.getFieldValueOffset(10, 0) - 3;
            transmit(frameBuffer, 0, frame(resent.getString(35, resentType), seqNum, resent.getTimestamp(52), resendBuffer, bodyStart, bodyEnd - bodyStart));
        }
        if (gapStart != 0)
            sendGapFill(gapStart, endSeqNo + 1);
    }

    @Override
    protected void onStatus(SessionStatus previous, SessionStatus next, CharSequence reason) {
        if (reason != null)
            LOG.info("Session %s -> %s: %s").with(sessionId.senderCompId()).with(sessionId.targetCompId()).with(reason);
        onStatusUpdate(previous, next);
    }

    @Override
    protected void onApp(Header header, Message message) {
        onAppMessage(header, message);
    }
}
