/*
 * Reacts to TimeBase client disconnects and reconnects on behalf of a node that has become leader.
 * A LEADER node status sets the leader flag, no other status clears it, and only close resets it.
 * Only while the flag is set do the connection callbacks send the service a session status event
 * under the TimeBase source id. On disconnect, the configured action reports DISCONNECTED, halts
 * trading with a kill switch request and then reports, or exits the JVM. The kill switch and
 * status messages are single mutable instances filled in again on every call.
 */
package lansaren.ember.service.timebase;

import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.service.NodeEventHandler;
import lansaren.anvil.util.Disposable;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.clock.SystemEpochClock;
import lansaren.ember.message.risk.KillSwitchAction;
import lansaren.ember.message.risk.MutableKillSwitchRequest;
import lansaren.ember.message.trade.MutableSessionStatusEvent;
import lansaren.ember.message.trade.SessionStatus;
import lansaren.ember.service.EmberConstants;
import lansaren.ember.service.EmberService;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.spi.conn.DisconnectEventListener;

public final class TimebaseConnectionWatchdog implements Disposable, NodeEventHandler, DisconnectEventListener {
    private final static Log LOG = LogFactory.getLog(TimebaseConnectionWatchdog.class);

    public enum TimebaseDisconnectAction {
        Continue, HaltTrading, Shutdown
    }

    /**
     * Reused for every halt instead of being allocated per call; the same holds for sessionStatus.
     */
    private final MutableKillSwitchRequest  killSwitch = new MutableKillSwitchRequest();
    private final MutableSessionStatusEvent sessionStatus = new MutableSessionStatusEvent();
    private final EmberService                       ember;
    private final EpochClock clock;

    private final TimebaseDisconnectAction disconnectAction;

    /**
     * Volatile so that a value set by node events or by close is visible to the threads running
     * the connection callbacks.
     */
    private volatile boolean isActiveLeader;

    public TimebaseConnectionWatchdog(
        TimebaseDisconnectAction disconnectAction,
        EmberService             ember)
    {
        this.ember = ember;
        this.clock = SystemEpochClock.INSTANCE;
        this.disconnectAction = disconnectAction;
    }

    public void open() {

    }

    @Override
    public void close() {
        isActiveLeader = false;
    }

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        // Any other status leaves the flag unchanged, so a node that once became leader keeps
        // acting until close.
        if (event.getNodeStatus() == NodeStatus.LEADER) {
            isActiveLeader = true;
        }
    }

    @Override
    public void onReconnected() {
        LOG.info("TimeBase client reconnected");

        if (isActiveLeader) {
            reportTimebaseStatus(SessionStatus.CONNECTED);
        }
    }

    @Override
    public void onDisconnected() {
        LOG.warn("TimeBase client experienced disconnect");

        if (isActiveLeader) {
            switch (disconnectAction) {
                case HaltTrading:
                    // The halt request is sent before the DISCONNECTED status.
                    haltTrading();
                    reportTimebaseStatus(SessionStatus.DISCONNECTED);
                    break;

                case Shutdown:
                    // Ends the JVM at once, so no status event is reported for this disconnect.
                    System.exit(-1);
                    break;

                case Continue:
                    reportTimebaseStatus(SessionStatus.DISCONNECTED);
                    break;
            }
        }
    }

    private void reportTimebaseStatus(SessionStatus status) {
        sessionStatus.setStatus(status);
        sessionStatus.setTimestamp(clock.time());
        sessionStatus.setSourceId(EmberConstants.TIMEBASE_SOURCE_ID);
        ember.onSessionStatusEvent(sessionStatus);
    }

    private void haltTrading() {
        killSwitch.setTimestamp(clock.time());
        killSwitch.setAction(KillSwitchAction.HALT);
        // Halts trading without cancelling orders; the projection path is set to an empty string.
        killSwitch.setCancelOrders(false);
        killSwitch.setProjectionPath("");
        killSwitch.setReason("Disconnect from TimeBase");
        ember.onKillSwitchRequest(killSwitch);
    }

}
