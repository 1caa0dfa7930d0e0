// Stand-in for the maker's binary TCP gateway (lansaren.ebit): a TCP gateway driven by its owner's thread through doWork.
package lansaren.ebit.gateway;

import lansaren.ebit.gateway.session.Session;
import lansaren.ebit.gateway.session.SessionEngine;
import lansaren.ebit.gateway.session.SessionEngineStatus;

import java.util.List;

/** Opened enabled: it listens from the next doWork unless disabled first. */
public final class Gateway {

    private final SessionEngine engine;

    public Gateway(final GatewayContext context) {
        this.engine = context.sessionEngineFactory.apply(context);
    }

    public void onOpen() {
        engine.setEnabled(true);
    }

    public void onClose() {
        engine.close();
    }

    public void enable() {
        engine.setEnabled(true);
    }

    public void disable() {
        engine.setEnabled(false);
    }

    public void signalToClose() {
        engine.signalToClose();
    }

    public boolean readyToClose() {
        return engine.getStatus() == SessionEngineStatus.READY_TO_CLOSE;
    }

    public int doWork() {
        return engine.doWork();
    }

    public SessionEngine getSessionEngine() {
        return engine;
    }

    public List<Session> getSessions() {
        return engine.getSessions();
    }
}
