// Stand-in for the maker's FIX engine (lansaren.efix): the settings of an endpoint session: address, side, version, CompIDs and its log, state, store and schedule.
package lansaren.efix.endpoint.session;

import lansaren.efix.FixVersion;
import lansaren.efix.SessionId;
import lansaren.efix.SessionType;
import lansaren.efix.endpoint.log.MessageLog;
import lansaren.efix.endpoint.state.SessionState;
import lansaren.efix.endpoint.store.MessageStore;
import lansaren.efix.schedule.SessionSchedule;

import java.net.InetSocketAddress;

/** The acceptor listens on host:port, the initiator connects to it. A null log, state or store is left out. */
public class SessionContext {
    private final String host;
    private final int port;
    private final SessionType type;
    private final FixVersion version;
    private final SessionId sessionId;
    private int logonTimeout;
    private int logoutTimeout;
    private boolean resetSeqNumsOnLogon;
    private MessageLog log;
    private SessionState state;
    private MessageStore store;
    private SessionSchedule schedule;

    public SessionContext(String host, int port, SessionType type, FixVersion version, SessionId sessionId) {
        this.host = host;
        this.port = port;
        this.type = type;
        this.version = version;
        this.sessionId = sessionId;
    }

    public InetSocketAddress address() {
        return new InetSocketAddress(host, port);
    }

    public SessionType type() {
        return type;
    }

    public FixVersion version() {
        return version;
    }

    public SessionId sessionId() {
        return sessionId;
    }

    public int logonTimeout() {
        return logonTimeout;
    }

    public SessionContext logonTimeout(int logonTimeout) {
        this.logonTimeout = logonTimeout;
        return this;
    }

    public int logoutTimeout() {
        return logoutTimeout;
    }

    public SessionContext logoutTimeout(int logoutTimeout) {
        this.logoutTimeout = logoutTimeout;
        return this;
    }

    public boolean resetSeqNumsOnLogon() {
        return resetSeqNumsOnLogon;
    }

    public SessionContext resetSeqNumsOnLogon(boolean resetSeqNumsOnLogon) {
        this.resetSeqNumsOnLogon = resetSeqNumsOnLogon;
        return this;
    }

    public MessageLog log() {
        return log;
    }

    public SessionContext log(MessageLog log) {
        this.log = log;
        return this;
    }

    public SessionState state() {
        return state;
    }

    public SessionContext state(SessionState state) {
        this.state = state;
        return this;
    }

    public MessageStore store() {
        return store;
    }

    public SessionContext store(MessageStore store) {
        this.store = store;
        return this;
    }

    public SessionSchedule schedule() {
        return schedule;
    }

    public SessionContext schedule(SessionSchedule schedule) {
        this.schedule = schedule;
        return this;
    }
}
