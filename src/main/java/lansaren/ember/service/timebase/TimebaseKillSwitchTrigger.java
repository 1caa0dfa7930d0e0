/*
 * Sends a HALT kill switch request to the Ember service when the TimeBase connection drops, once a
 * node status event has reported LEADER. Status events set a volatile flag, close clears it, and
 * each disconnect callback checks it before building the request; open and reconnect do nothing.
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
import lansaren.ember.service.EmberService;
import lansaren.qsrv.hf.spi.conn.DisconnectEventListener;

public final class TimebaseKillSwitchTrigger implements Disposable, NodeEventHandler, DisconnectEventListener {

    private final EmberService         ember;
    private final EpochClock           clock;

    private volatile boolean           active;

    public TimebaseKillSwitchTrigger(EmberService ember) {
        this.ember = ember;
        this.clock = SystemEpochClock.INSTANCE;
    }

    public void open() {

    }

    @Override
    public void close() {
        this.active = false;
    }

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        // Other statuses leave the flag as it is, so only close disarms the trigger.
        if (event.getNodeStatus() == NodeStatus.LEADER)
            active = true;
    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onDisconnected() {
        if (active) {
            MutableKillSwitchRequest request = new MutableKillSwitchRequest();
            request.setTimestamp(clock.time());
            request.setAction(KillSwitchAction.HALT);
            // The halt leaves working orders in place rather than cancelling them.
            request.setCancelOrders(false);
            request.setProjectionPath("");
            request.setReason("Disconnect from TimeBase");

            ember.onKillSwitchRequest(request);
        }
    }
}
