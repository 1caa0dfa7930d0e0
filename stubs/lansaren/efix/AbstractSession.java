// Stand-in for the maker's FIX engine (lansaren.efix): the FIX 4.4 session layer over one TCP connection, shared by gateway and endpoint sessions.
package lansaren.efix;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.efix.endpoint.state.SessionState;
import lansaren.efix.endpoint.state.SessionStatus;
import lansaren.efix.message.FieldException;
import lansaren.efix.message.Header;
import lansaren.efix.message.Message;
import lansaren.efix.message.builder.FastMessageBuilder;
import lansaren.efix.message.field.MsgType;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Frames and checks messages (BodyLength, CheckSum, CompIDs, sequence numbers), answers the session-level messages
 * (Logon, Heartbeat, TestRequest, ResendRequest, SequenceReset, Logout, Reject) and runs the heartbeat, test request,
 * logon and logout timers. Everything runs on the thread that calls the owner's poll; the socket is non-blocking.
 */
public abstract class AbstractSession {
    protected static final Log LOG = LogFactory.getLog(AbstractSession.class);

    protected static final long NONE = Long.MIN_VALUE;

    protected final String senderCompId;
    protected final String targetCompId;
    private final CharSequence beginString;
    private final String senderSubId;
    private final String targetSubId;
    private final EpochClock clock;
    private final boolean initiator;

    private final UnsafeBuffer adminBuffer = new UnsafeBuffer(new byte[4096]);
    private final FastMessageBuilder admin = new FastMessageBuilder();
    private final UnsafeBuffer headBuffer = new UnsafeBuffer(new byte[512]);
    private final FastMessageBuilder head = new FastMessageBuilder();
    private final FastMessageBuilder frame = new FastMessageBuilder();
    protected final UnsafeBuffer frameBuffer;
    private final Message message = new Message();
    private final Header header = new Header();
    private final AsciiStringFlyweight field = new AsciiStringFlyweight();
    private final ByteBuffer in;
    private final UnsafeBuffer inView;
    private final ByteBuffer out;

    protected SessionState state = new SessionState();
    protected int logonTimeout;
    protected int logoutTimeout;
    protected int testRequestTimeout;
    protected int disconnectTimeout;
    protected boolean resetOnLogon;

    private SocketChannel channel;
    private SessionStatus status = SessionStatus.DISCONNECTED;
    private long statusTime;
    private long lastReceived;
    private long lastSent;
    private int heartbeatInterval;
    private boolean testRequestSent;
    private int resendUpTo;
    private boolean logonPending;
    private int logonSeqNum;
    private boolean logonReset;
    private String closeReason;

    protected AbstractSession(CharSequence beginString, String senderCompId, String senderSubId, String targetCompId, String targetSubId,
                              EpochClock clock, boolean initiator, int maxMessageSize, int receiveBufferSize, int sendBufferSize) {
        this.beginString = beginString;
        this.senderCompId = senderCompId;
        this.senderSubId = senderSubId == null || senderSubId.isEmpty() ? null : senderSubId;
        this.targetCompId = targetCompId;
        this.targetSubId = targetSubId == null || targetSubId.isEmpty() ? null : targetSubId;
        this.clock = clock;
        this.initiator = initiator;
        this.frameBuffer = new UnsafeBuffer(new byte[maxMessageSize + 1024]);
        this.in = ByteBuffer.allocateDirect(receiveBufferSize);
        this.inView = new UnsafeBuffer();
        this.inView.wrap(in);
        this.out = ByteBuffer.allocateDirect(sendBufferSize);
        admin.wrap(adminBuffer);
        head.wrap(headBuffer);
        frame.wrap(frameBuffer);
    }

    // hooks

    /** Checks a Logon; throw to refuse it. */
    protected void validateLogon(Message message) {
        message.getUInt(108);
    }

    /** Checks a ResendRequest; a FieldException is answered with a Reject. */
    protected void validateResendRequest(Message message) {
        message.getUInt(7);
        message.getUInt(16);
    }

    /** false when the logon completes later, through completeLogon() or refuse(). */
    protected boolean authenticate() {
        return true;
    }

    protected abstract boolean transmit(Buffer buffer, int offset, int length);

    protected abstract void onStatus(SessionStatus previous, SessionStatus next, CharSequence reason);

    protected void onAdmin(Header header, Message message) {
    }

    protected abstract void onApp(Header header, Message message);

    protected void onMessage(boolean inbound, Buffer buffer, int offset, int length) {
    }

    /** Default for sessions without a store: one gap fill over the whole range. */
    protected void resend(int beginSeqNo, int endSeqNo) {
        sendGapFill(beginSeqNo, endSeqNo + 1);
    }

    protected void onSequenceReset() {
    }

    protected void onError(Throwable e) {
        LOG.warn("Session %s -> %s: %s").with(senderCompId).with(targetCompId).with(e);
    }

    // state

    protected boolean connected() {
        return channel != null;
    }

    /** A Logout was answered or a Logon refused: the session disconnects once its output is written. */
    protected boolean closing() {
        return closeReason != null;
    }

    protected boolean loggedOn() {
        return status == SessionStatus.APPLICATION_CONNECTED;
    }

    private boolean loggingOn() {
        return status == SessionStatus.SOCKET_CONNECTED || status == SessionStatus.SENT_LOGON;
    }

    protected long now() {
        return clock.time();
    }

    private void status(SessionStatus next, CharSequence reason) {
        SessionStatus previous = status;
        status = next;
        statusTime = now();
        if (previous != next)
            onStatus(previous, next, reason);
    }

    // transport

    protected void connect(SocketChannel channel) throws IOException {
        channel.configureBlocking(false);
        channel.socket().setTcpNoDelay(true);
        this.channel = channel;
        in.clear();
        out.clear();
        lastReceived = lastSent = now();
        testRequestSent = logonPending = false;
        resendUpTo = 0;
        closeReason = null;
        status(SessionStatus.SOCKET_CONNECTED, null);
        if (initiator) {
            if (resetOnLogon)
                resetSeqNums();
            heartbeatInterval = 30;
            sendLogon(resetOnLogon, heartbeatInterval);
            status(SessionStatus.SENT_LOGON, null);
        }
    }

    public void disconnect(CharSequence reason) {
        if (channel == null)
            return;
        try {
            channel.close();
        } catch (IOException e) {
            onError(e);
        }
        channel = null;
        logonPending = false;
        status(SessionStatus.DISCONNECTED, reason);
    }

    /** Reads and handles up to limit messages; returns how many were handled. */
    protected int receive(int limit) {
        int count = 0;
        try {
            if (in.hasRemaining() && channel.read(in) < 0) {
                disconnect("Connection closed by peer");
                return 0;
            }
            int position = 0;
            int end = in.position();
            while (count < limit && channel != null && !logonPending && closeReason == null) {
                int length = frameLength(position, end);
                if (length == 0)
                    break;
                if (length > 0) {
                    onMessage(true, inView, position, length);
                    message.wrap(inView, position, length);
                    count++;
                    handle();
                } else {
                    LOG.warn("Session %s -> %s: dropped a message with a wrong CheckSum(10)").with(senderCompId).with(targetCompId);
                }
                position += Math.abs(length);
            }
            if (channel == null) {
                in.clear();
            } else {
                in.limit(end).position(position);
                in.compact();
                if (position == 0 && !in.hasRemaining())
                    throw new FieldException(9, "Message is longer than the receive buffer");
            }
        } catch (Exception e) {
            onError(e);
            disconnect(e.getMessage());
        }
        return count;
    }

    /** Length of the complete message at position, 0 when incomplete, minus the length when its CheckSum is wrong. */
    private int frameLength(int position, int end) {
        if (end - position < 2)
            return 0;
        if (inView.getByte(position) != '8' || inView.getByte(position + 1) != '=')
            throw new FieldException(8, "Garbled message: no BeginString(8)");
        int i = position + 2;
        while (i < end && inView.getByte(i) != 1)
            i++;
        if (end - i < 4)
            return 0;
        if (inView.getByte(i + 1) != '9' || inView.getByte(i + 2) != '=')
            throw new FieldException(9, "Garbled message: no BodyLength(9)");
        int bodyLength = 0;
        for (i += 3; i < end && inView.getByte(i) != 1; i++) {
            byte b = inView.getByte(i);
            if (b < '0' || b > '9' || bodyLength > 10_000_000)
                throw new FieldException(9, "Garbled BodyLength(9)");
            bodyLength = bodyLength * 10 + b - '0';
        }
        int trailer = i + 1 + bodyLength;
        if (i >= end || end < trailer + 7)
            return 0;
        if (inView.getByte(trailer) != '1' || inView.getByte(trailer + 1) != '0' || inView.getByte(trailer + 2) != '='
            || inView.getByte(trailer + 6) != 1)
            throw new FieldException(10, "Garbled message: BodyLength(9) does not lead to CheckSum(10)");
        int sum = 0;
        for (int j = position; j < trailer; j++)
            sum += inView.getByte(j);
        int checkSum = (inView.getByte(trailer + 3) - '0') * 100 + (inView.getByte(trailer + 4) - '0') * 10 + inView.getByte(trailer + 5) - '0';
        int length = trailer + 7 - position;
        return (sum & 0xFF) == checkSum ? length : -length;
    }

    /** Queues bytes for the socket; disconnects when they do not fit. */
    protected boolean writeOut(Buffer buffer, int offset, int length) {
        if (channel == null)
            return false;
        if (out.remaining() < length)
            flushOut();
        if (out.remaining() < length) {
            disconnect("Send buffer overflow");
            return false;
        }
        buffer.getBytes(offset, out, length);
        return true;
    }

    /** Writes queued bytes to the socket; returns the number written. */
    protected int flushOut() {
        int written = 0;
        if (channel != null && out.position() > 0) {
            out.flip();
            try {
                written = channel.write(out);
            } catch (IOException e) {
                onError(e);
                out.clear();
                disconnect(e.getMessage());
                return 0;
            }
            out.compact();
        }
        if (closeReason != null && out.position() == 0)
            disconnect(closeReason);
        return written;
    }

    // session level

    private void handle() {
        header.wrap(message);
        CharSequence msgType = header.msgType();
        int seqNum = header.msgSeqNum();
        lastReceived = now();
        testRequestSent = false;
        if (!message.getString(8, field).equals(beginString))
            throw new FieldException(8, "Wrong BeginString(8)");
        if (!message.getString(49, field).equals(targetCompId) || !message.getString(56, field).equals(senderCompId)) {
            refuse("Wrong SenderCompID(49) or TargetCompID(56)");
            return;
        }
        if (loggingOn()) {
            if (MsgType.LOGON.equals(msgType))
                onLogon(seqNum);
            else
                disconnect(MsgType.LOGOUT.equals(msgType) ? "Logout received: " + message.getString(58, field, null) : "First message is not a Logon");
            return;
        }
        if (MsgType.SEQUENCE_RESET.equals(msgType) && !message.getBool(123, false)) {
            state.nextTargetSeqNum(message.getUInt(36));
            return;
        }
        int expected = state.nextTargetSeqNum();
        if (seqNum < expected) {
            if (!header.possDup())
                logout("MsgSeqNum(34) too low, expecting " + expected + " but received " + seqNum);
            return;
        }
        if (seqNum > expected) {
            if (MsgType.LOGOUT.equals(msgType)) {
                onLogout();
                return;
            }
            if (MsgType.RESEND_REQUEST.equals(msgType))
                onResendRequest();
            if (resendUpTo < expected) {
                resendUpTo = seqNum;
                sendResendRequest(expected);
            }
            return;
        }
        state.nextTargetSeqNum(seqNum + 1);
        if (!MsgType.isAdmin(msgType)) {
            if (loggedOn())
                onApp(header, message);
            return;
        }
        onAdmin(header, message);
        if (MsgType.TEST_REQUEST.equals(msgType)) {
            sendHeartbeat(message.getString(112, field));
        } else if (MsgType.RESEND_REQUEST.equals(msgType)) {
            onResendRequest();
        } else if (MsgType.SEQUENCE_RESET.equals(msgType)) {
            int newSeqNo = message.getUInt(36);
            if (newSeqNo > seqNum)
                state.nextTargetSeqNum(newSeqNo);
        } else if (MsgType.LOGOUT.equals(msgType)) {
            onLogout();
        } else if (MsgType.REJECT.equals(msgType)) {
            LOG.warn("Session %s -> %s: Reject received: %s").with(senderCompId).with(targetCompId).with(message);
        }
    }

    private void onLogon(int seqNum) {
        onAdmin(header, message);
        try {
            validateLogon(message);
            if (initiator) {
                if (message.getBool(141, false))
                    state.nextTargetSeqNum(1);
            } else {
                heartbeatInterval = message.getUInt(108);
                logonReset = resetOnLogon || message.getBool(141, false);
                if (logonReset)
                    resetSeqNums();
            }
            if (seqNum < state.nextTargetSeqNum())
                throw new FieldException(34, "MsgSeqNum(34) too low, expecting " + state.nextTargetSeqNum() + " but received " + seqNum);
            logonSeqNum = seqNum;
            if (initiator || authenticate())
                completeLogon();
            else
                logonPending = true;
        } catch (RuntimeException e) {
            refuse(e.getMessage());
        }
    }

    protected void completeLogon() {
        logonPending = false;
        if (!initiator)
            sendLogon(logonReset, heartbeatInterval);
        status(SessionStatus.APPLICATION_CONNECTED, null);
        int expected = state.nextTargetSeqNum();
        if (logonSeqNum > expected) {
            resendUpTo = logonSeqNum;
            sendResendRequest(expected);
        } else {
            state.nextTargetSeqNum(logonSeqNum + 1);
        }
    }

    /** Answers a Logon or a wrong message with a Logout and disconnects once it is written. */
    protected void refuse(CharSequence reason) {
        logonPending = false;
        sendLogout(reason);
        closeReason = reason == null ? "Logon refused" : reason.toString();
    }

    /** Starts a logout; disconnects when the answer comes or after the logout timeout. */
    public void logout(CharSequence reason) {
        if (loggedOn()) {
            sendLogout(reason);
            status(SessionStatus.SENT_LOGOUT, reason);
        } else {
            disconnect(reason);
        }
    }

    private void onLogout() {
        if (status == SessionStatus.SENT_LOGOUT) {
            closeReason = "Logout completed";
        } else {
            sendLogout(null);
            closeReason = "Logout received";
            status(SessionStatus.SENT_LOGOUT, closeReason);
        }
    }

    private void onResendRequest() {
        try {
            validateResendRequest(message);
        } catch (FieldException e) {
            reject(header.msgSeqNum(), header.msgType(), e.field(), 5, e.getMessage());
            return;
        }
        int begin = message.getUInt(7);
        int end = message.getUInt(16);
        int last = state.nextSenderSeqNum() - 1;
        if (end == 0 || end > last)
            end = last;
        if (begin <= end)
            resend(begin, end);
    }

    protected void resetSeqNums() {
        state.nextSenderSeqNum(1);
        state.nextTargetSeqNum(1);
        onSequenceReset();
    }

    /** Heartbeats, test requests and the logon and logout timeouts. */
    protected void checkTimers() {
        if (channel == null)
            return;
        long now = now();
        if (loggingOn() && !logonPending && now - statusTime >= logonTimeout) {
            disconnect("Logon timeout");
        } else if (status == SessionStatus.SENT_LOGOUT && now - statusTime >= logoutTimeout) {
            disconnect("Logout timeout");
        } else if (status == SessionStatus.APPLICATION_CONNECTED && heartbeatInterval > 0) {
            long interval = heartbeatInterval * 1000L;
            if (now - lastReceived >= (disconnectTimeout > 0 ? disconnectTimeout : interval * 12 / 5)) {
                disconnect("No message received within the heartbeat timeout");
                return;
            }
            if (!testRequestSent && now - lastReceived >= (testRequestTimeout > 0 ? testRequestTimeout : interval * 6 / 5)) {
                admin.clear();
                admin.addLong(112, now);
                send(MsgType.TEST_REQUEST, adminBuffer, 0, admin.size());
                testRequestSent = true;
            }
            if (now - lastSent >= interval)
                sendHeartbeat(null);
        }
    }

    // sending

    /** Sends a message under the next sequence number; false when it could not be passed on. */
    protected boolean send(CharSequence msgType, Buffer body, int offset, int length) {
        int seqNum = state.nextSenderSeqNum();
        int size = frame(msgType, seqNum, NONE, body, offset, length);
        if (!transmit(frameBuffer, 0, size))
            return false;
        state.nextSenderSeqNum(seqNum + 1);
        lastSent = now();
        stored(seqNum, msgType, frameBuffer, 0, size);
        return true;
    }

    /** Called with each message sent through send(). */
    protected void stored(int seqNum, CharSequence msgType, Buffer buffer, int offset, int length) {
    }

    /** Writes header, body and trailer into frameBuffer; a possible duplicate when origSendingTime is given. */
    protected int frame(CharSequence msgType, int seqNum, long origSendingTime, Buffer body, int offset, int length) {
        head.clear();
        head.addString(35, msgType);
        head.addString(49, senderCompId);
        if (senderSubId != null)
            head.addString(50, senderSubId);
        head.addString(56, targetCompId);
        if (targetSubId != null)
            head.addString(57, targetSubId);
        head.addInt(34, seqNum);
        if (origSendingTime != NONE)
            head.addChar(43, 'Y');
        head.addTimestamp(52, now());
        if (origSendingTime != NONE)
            head.addTimestamp(122, origSendingTime);
        frame.clear();
        frame.addString(8, beginString);
        frame.addInt(9, head.size() + length);
        frame.appendBytes(headBuffer, 0, head.size());
        frame.appendBytes(body, offset, length);
        int sum = 0;
        for (int i = 0, size = frame.size(); i < size; i++)
            sum += frameBuffer.getByte(i);
        sum &= 0xFF;
        frame.startField(10).appendChar((char) ('0' + sum / 100)).appendChar((char) ('0' + sum / 10 % 10)).appendChar((char) ('0' + sum % 10)).endField();
        return frame.size();
    }

    protected void sendGapFill(int seqNum, int newSeqNo) {
        admin.clear();
        admin.addChar(123, 'Y');
        admin.addInt(36, newSeqNo);
        if (transmit(frameBuffer, 0, frame(MsgType.SEQUENCE_RESET, seqNum, now(), adminBuffer, 0, admin.size())))
            lastSent = now();
    }

    private void sendLogon(boolean reset, int heartbeatInterval) {
        admin.clear();
        admin.addChar(98, '0');
        admin.addInt(108, heartbeatInterval);
        if (reset)
            admin.addChar(141, 'Y');
        send(MsgType.LOGON, adminBuffer, 0, admin.size());
    }

    private void sendHeartbeat(CharSequence testReqId) {
        admin.clear();
        if (testReqId != null)
            admin.addString(112, testReqId);
        send(MsgType.HEARTBEAT, adminBuffer, 0, admin.size());
    }

    private void sendResendRequest(int beginSeqNo) {
        admin.clear();
        admin.addInt(7, beginSeqNo);
        admin.addInt(16, 0);
        send(MsgType.RESEND_REQUEST, adminBuffer, 0, admin.size());
    }

    private void sendLogout(CharSequence text) {
        admin.clear();
        if (text != null)
            admin.addString(58, text);
        send(MsgType.LOGOUT, adminBuffer, 0, admin.size());
    }

    protected void sendReject(int refSeqNum, CharSequence refMsgType, int reason, CharSequence text) {
        reject(refSeqNum, refMsgType, 0, reason, text);
    }

    private void reject(int refSeqNum, CharSequence refMsgType, int refTag, int reason, CharSequence text) {
        admin.clear();
        admin.addInt(45, refSeqNum);
        if (refTag > 0)
            admin.addInt(371, refTag);
        admin.addString(372, refMsgType);
        admin.addInt(373, reason);
        if (text != null)
            admin.addString(58, text);
        send(MsgType.REJECT, adminBuffer, 0, admin.size());
    }
}
