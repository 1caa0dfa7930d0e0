// Stand-in for the maker's FIX engine (lansaren.efix): the status of a gateway's sessions as a whole, with a listener for its changes.
package lansaren.efix.gateway.session;

import java.util.function.BiConsumer;

public final class SessionEngine {
    private SessionEngineStatus status = SessionEngineStatus.ACTIVE;
    private BiConsumer<SessionEngineStatus, SessionEngineStatus> statusListener = (previous, next) -> { };

    public void setStatusListener(BiConsumer<SessionEngineStatus, SessionEngineStatus> statusListener) {
        this.statusListener = statusListener;
    }

    public SessionEngineStatus getStatus() {
        return status;
    }

    /** Called by the gateway. */
    public void setStatus(SessionEngineStatus next) {
        SessionEngineStatus previous = status;
        status = next;
        if (previous != next)
            statusListener.accept(previous, next);
    }
}
