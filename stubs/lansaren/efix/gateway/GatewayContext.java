// Stand-in for the maker's FIX engine (lansaren.efix): the settings of an acceptor gateway and the queues it shares with other services.
package lansaren.efix.gateway;

import lansaren.anvil.util.clock.CachedEpochClock;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.clock.SystemEpochClock;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.efix.schedule.ContinuousSessionSchedule;
import lansaren.efix.schedule.SessionSchedule;

import java.util.concurrent.ThreadFactory;

/** Durations are in milliseconds. The gateway settings set every value that has no initializer. */
public class GatewayContext {
    private final String name;
    private EpochClock epochClock = SystemEpochClock.INSTANCE;
    private CachedEpochClock cachedEpochClock = new CachedEpochClock();
    private boolean enableAuthentication;
    private String localAddress;
    private CharSequence beginString;
    private String senderCompId;
    private int testRequestTimeout;
    private int keepAliveTimeout;
    private int authenticationTimeout;
    private int logonTimeout;
    private int logoutTimeout;
    private boolean sessionReset;
    private int senderSeqNumLimit;
    private int targetSeqNumLimit;
    private int messageBufferSize;
    private int socketSendBufferSize;
    private int socketReceiveBufferSize;
    private int sendQueueSize;
    private int receiverBufferSize;
    private int newConnectionCheckRatio;
    private SessionSchedule schedule;
    private boolean unbindPortsWhenDisabled;
    private RingBuffer sendQueue;
    private RingBuffer toAuthenticationQueue;
    private RingBuffer fromAuthenticationQueue;

    public GatewayContext(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The name as an alphanumeric; it identifies the gateway to the authentication service. */
    public long getGatewayId() {
        return AlphanumericCodec.encode(name);
    }

    public EpochClock getEpochClock() {
        return epochClock;
    }

    public void setEpochClock(EpochClock epochClock) {
        this.epochClock = epochClock;
    }

    /** Kept at the time of the epoch clock by the gateway's poll. */
    public CachedEpochClock getCachedEpochClock() {
        return cachedEpochClock;
    }

    public void setCachedEpochClock(CachedEpochClock cachedEpochClock) {
        this.cachedEpochClock = cachedEpochClock;
    }

    public boolean isEnableAuthentication() {
        return enableAuthentication;
    }

    public void setEnableAuthentication(boolean enableAuthentication) {
        this.enableAuthentication = enableAuthentication;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public CharSequence getBeginString() {
        return beginString;
    }

    public void setBeginString(CharSequence beginString) {
        this.beginString = beginString;
    }

    public String getSenderCompId() {
        return senderCompId;
    }

    public void setSenderCompId(String senderCompId) {
        this.senderCompId = senderCompId;
    }

    /** Silence from the client after which a TestRequest is sent. */
    public int getTestRequestTimeout() {
        return testRequestTimeout;
    }

    public void setTestRequestTimeout(int testRequestTimeout) {
        this.testRequestTimeout = testRequestTimeout;
    }

    /** Silence from the client after which it is disconnected. */
    public int getKeepAliveTimeout() {
        return keepAliveTimeout;
    }

    public void setKeepAliveTimeout(int keepAliveTimeout) {
        this.keepAliveTimeout = keepAliveTimeout;
    }

    public int getAuthenticationTimeout() {
        return authenticationTimeout;
    }

    public void setAuthenticationTimeout(int authenticationTimeout) {
        this.authenticationTimeout = authenticationTimeout;
    }

    public int getLogonTimeout() {
        return logonTimeout;
    }

    public void setLogonTimeout(int logonTimeout) {
        this.logonTimeout = logonTimeout;
    }

    public int getLogoutTimeout() {
        return logoutTimeout;
    }

    public void setLogoutTimeout(int logoutTimeout) {
        this.logoutTimeout = logoutTimeout;
    }

    /** Whether both sequence numbers start again at 1 on each new connection. */
    public boolean isSessionReset() {
        return sessionReset;
    }

    public void setSessionReset(boolean sessionReset) {
        this.sessionReset = sessionReset;
    }

    public int getSenderSeqNumLimit() {
        return senderSeqNumLimit;
    }

    public void setSenderSeqNumLimit(int senderSeqNumLimit) {
        this.senderSeqNumLimit = senderSeqNumLimit;
    }

    public int getTargetSeqNumLimit() {
        return targetSeqNumLimit;
    }

    public void setTargetSeqNumLimit(int targetSeqNumLimit) {
        this.targetSeqNumLimit = targetSeqNumLimit;
    }

    /** The largest message body a session builds. */
    public int getMessageBufferSize() {
        return messageBufferSize;
    }

    public void setMessageBufferSize(int messageBufferSize) {
        this.messageBufferSize = messageBufferSize;
    }

    /** Also the size of each session's buffer of bytes not yet taken by the socket. */
    public int getSocketSendBufferSize() {
        return socketSendBufferSize;
    }

    public void setSocketSendBufferSize(int socketSendBufferSize) {
        this.socketSendBufferSize = socketSendBufferSize;
    }

    public int getSocketReceiveBufferSize() {
        return socketReceiveBufferSize;
    }

    public void setSocketReceiveBufferSize(int socketReceiveBufferSize) {
        this.socketReceiveBufferSize = socketReceiveBufferSize;
    }

    /** Bytes of the queue of outgoing messages, a power of two. */
    public int getSendQueueSize() {
        return sendQueueSize;
    }

    public void setSendQueueSize(int sendQueueSize) {
        this.sendQueueSize = sendQueueSize;
    }

    /** Size of each session's buffer of received bytes; bounds the largest incoming message. */
    public int getReceiverBufferSize() {
        return receiverBufferSize;
    }

    public void setReceiverBufferSize(int receiverBufferSize) {
        this.receiverBufferSize = receiverBufferSize;
    }

    /** New connections are looked for on every n-th poll. */
    public int getNewConnectionCheckRatio() {
        return newConnectionCheckRatio;
    }

    public void setNewConnectionCheckRatio(int newConnectionCheckRatio) {
        this.newConnectionCheckRatio = newConnectionCheckRatio;
    }

    public SessionSchedule getSchedule() {
        return schedule;
    }

    /** null: always open. */
    public void setSchedule(SessionSchedule schedule) {
        this.schedule = schedule == null ? ContinuousSessionSchedule.INSTANCE : schedule;
    }

    public boolean isUnbindPortsWhenDisabled() {
        return unbindPortsWhenDisabled;
    }

    public void setUnbindPortsWhenDisabled(boolean unbindPortsWhenDisabled) {
        this.unbindPortsWhenDisabled = unbindPortsWhenDisabled;
    }

    /** Outgoing messages of all sessions, created by the gateway. */
    public RingBuffer getSendQueue() {
        return sendQueue;
    }

    /** Authentication requests from the gateway, created by the gateway when authentication is enabled. */
    public RingBuffer getToAuthenticationQueue() {
        return toAuthenticationQueue;
    }

    /** Authentication responses to the gateway. */
    public RingBuffer getFromAuthenticationQueue() {
        return fromAuthenticationQueue;
    }

    void setQueues(RingBuffer sendQueue, RingBuffer toAuthenticationQueue, RingBuffer fromAuthenticationQueue) {
        this.sendQueue = sendQueue;
        this.toAuthenticationQueue = toAuthenticationQueue;
        this.fromAuthenticationQueue = fromAuthenticationQueue;
    }

    // Accepted and not used: this gateway runs on its caller's thread, without throttles, counters or an agent, and
    // heartbeats at the client's HeartBtInt(108).

    public void setGatewayTag(long gatewayTag) {
    }

    public void setTransportIdleStrategy(IdleStrategy transportIdleStrategy) {
    }

    public void setTransportThreadFactory(ThreadFactory transportThreadFactory) {
    }

    public void setCounterFactory(CounterFactory counterFactory) {
    }

    public void setEnableControl(boolean enableControl) {
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
    }

    public void setHeartbeatTimeout(int heartbeatTimeout) {
    }

    public void setSessionResetTimeout(int sessionResetTimeout) {
    }

    public void setMessageLookupSize(int messageLookupSize) {
    }

    public void setSocketCheckBufferSize(boolean socketCheckBufferSize) {
    }

    public void setReceiveQueueSize(int receiveQueueSize) {
    }

    public void setInboundThrottleLimit(int inboundThrottleLimit) {
    }

    public void setOutboundMessagesLimit(int outboundMessagesLimit) {
    }

    public void setMeasureActiveTime(boolean measureActiveTime) {
    }
}
