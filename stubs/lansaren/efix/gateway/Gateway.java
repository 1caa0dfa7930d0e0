// Stand-in for the maker's FIX engine (lansaren.efix): a FIX 4.4 acceptor for a set of client sessions, polled from its owner's thread.
package lansaren.efix.gateway;

import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.clock.CachedEpochClock;
import lansaren.anvil.util.concurrent.buffer.ControlAction;
import lansaren.anvil.util.concurrent.buffer.ControlledMessageHandler;
import lansaren.anvil.util.concurrent.buffer.SPSCRingBuffer;
import lansaren.efix.gateway.session.Session;
import lansaren.efix.gateway.session.SessionEngine;
import lansaren.efix.gateway.session.SessionEngineStatus;
import lansaren.efix.gateway.session.SessionStatus;
import org.agrona.collections.Long2ObjectHashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Each poll updates the cached clock, takes authentication answers, accepts connections and reads messages of every
 * session (non-blocking), runs their timers and writes the send queue out to the sockets. A gateway is enabled from
 * the start; disabled it logs its sessions out and refuses logons. Outside the schedule it does the same.
 */
public class Gateway {
    private static final int AUTHENTICATION_QUEUE_SIZE = 64 * 1024;

    private final GatewayContext context;
    private final SessionEngine sessionEngine = new SessionEngine();
    private final List<Session> sessions = new ArrayList<>();
    private final List<Session> activeSessions = new ArrayList<>();
    private final Long2ObjectHashMap<Session> sessionById = new Long2ObjectHashMap<>();
    private final ControlledMessageHandler onQueued = this::onQueued;
    private final ControlledMessageHandler onAuthenticationResponse = this::onAuthenticationResponse;
    private GatewayStatus status = GatewayStatus.CREATED;
    private boolean enabled = true;
    private boolean insideSchedule;
    private long scheduleCheckTime = Long.MIN_VALUE;
    private long polls;

    public Gateway(GatewayContext context) {
        this.context = context;
        boolean authentication = context.isEnableAuthentication();
        context.setQueues(new SPSCRingBuffer(context.getSendQueueSize()),
            authentication ? new SPSCRingBuffer(AUTHENTICATION_QUEUE_SIZE) : null,
            authentication ? new SPSCRingBuffer(AUTHENTICATION_QUEUE_SIZE) : null);
    }

    public String getName() {
        return context.getName();
    }

    public GatewayContext getContext() {
        return context;
    }

    public CachedEpochClock getCachedEpochClock() {
        return context.getCachedEpochClock();
    }

    public GatewayStatus getGatewayStatus() {
        return status;
    }

    public SessionEngine getSessionEngine() {
        return sessionEngine;
    }

    public void open() {
        status = GatewayStatus.OPENED;
        checkSchedule(context.getEpochClock().time());
        if (enabled)
            sessions.forEach(Session::bind);
    }

    public void close() {
        for (Session session : sessions) {
            session.disconnect("Gateway closed");
            session.unbind();
        }
        status = GatewayStatus.CLOSED;
    }

    public void enable() {
        enabled = true;
        if (status == GatewayStatus.OPENED)
            sessions.forEach(Session::bind);
    }

    public void disable() {
        enabled = false;
        logoutAll("Gateway disabled");
        if (context.isUnbindPortsWhenDisabled())
            sessions.forEach(Session::unbind);
    }

    public void addSession(Session session) {
        if (sessionById.put(session.getSessionId(), session) != null)
            throw new IllegalArgumentException("Gateway " + getName() + " already has a session for " + session.getTargetCompId());
        sessions.add(session);
        if (status == GatewayStatus.OPENED && enabled)
            session.bind();
    }

    /** Logs all sessions out; readyToClose() turns true once all are disconnected. */
    public void signalToClose() {
        sessionEngine.setStatus(SessionEngineStatus.CLOSING);
        logoutAll("Gateway is closing");
    }

    public boolean readyToClose() {
        return sessionEngine.getStatus() == SessionEngineStatus.READY_TO_CLOSE;
    }

    /** Whether sessions may connect and log on now. */
    public boolean isAccepting() {
        return status == GatewayStatus.OPENED && enabled && insideSchedule && sessionEngine.getStatus() == SessionEngineStatus.ACTIVE;
    }

    /** The sessions that are logged on; the list is reused by the next call. */
    public List<Session> getActiveSessions() {
        activeSessions.clear();
        for (Session session : sessions)
            if (session.canSendMessage())
                activeSessions.add(session);
        return activeSessions;
    }

    public int poll(int limit) {
        long now = context.getEpochClock().time();
        context.getCachedEpochClock().update(now);
        int work = 0;
        if (context.isEnableAuthentication())
            work += context.getFromAuthenticationQueue().controlledRead(onAuthenticationResponse, limit);
        checkSchedule(now);
        boolean checkConnections = ++polls % Math.max(1, context.getNewConnectionCheckRatio()) == 0;
        for (Session session : sessions)
            work += session.work(limit, checkConnections);
        work += context.getSendQueue().controlledRead(onQueued, Integer.MAX_VALUE);
        boolean allDisconnected = true;
        for (Session session : sessions) {
            work += session.flush() > 0 ? 1 : 0;
            allDisconnected &= session.getSessionStatus() == SessionStatus.TRANSPORT_DISCONNECTED;
        }
        if (allDisconnected && sessionEngine.getStatus() == SessionEngineStatus.CLOSING)
            sessionEngine.setStatus(SessionEngineStatus.READY_TO_CLOSE);
        return work;
    }

    private void checkSchedule(long now) {
        if (now < scheduleCheckTime + 1000)
            return;
        scheduleCheckTime = now;
        boolean inside = context.getSchedule().isInside(now);
        if (insideSchedule && !inside)
            logoutAll("Outside of the session schedule");
        insideSchedule = inside;
    }

    private void logoutAll(CharSequence reason) {
        for (Session session : sessions)
            session.logout(reason);
    }

    private ControlAction onQueued(int type, Buffer buffer, int offset, int length) {
        Session session = sessionById.get(buffer.getLong(offset));
        if (session != null)
            session.sendQueued(buffer.getInt(offset + 8), buffer, offset + 12, length - 12);
        return ControlAction.CONTINUE;
    }

    /** Layout written by AuthenticationSender. */
    private ControlAction onAuthenticationResponse(int type, Buffer buffer, int offset, int length) {
        Session session = sessionById.get(buffer.getLong(offset + 16));
        if (session != null)
            session.onAuthenticationResponse(buffer.getLong(offset), buffer.getByte(offset + 24) != 0,
                length > 25 ? buffer.getStringWithoutLengthAscii(offset + 25, length - 25) : null);
        return ControlAction.CONTINUE;
    }
}
