package lansaren.ember.service;

import lansaren.anvil.service.NodeEventHandler;
import lansaren.anvil.service.ShutdownRequestHandler;
import lansaren.anvil.service.ShutdownResponseHandler;
import lansaren.ember.message.risk.KillSwitchRequest;
import lansaren.ember.message.risk.RiskTableSnapshotRequest;
import lansaren.ember.message.risk.RiskUpdateRequest;
import lansaren.ember.message.trade.oms.PositionResetRequest;
import lansaren.ember.message.trade.oms.PositionSnapshot;

/**
 * Everything the engine accepts: order requests and events, instruments, sessions, positions,
 * risk tables, kill switches, service control, binary messages and the node's life cycle.
 */
public interface Ember extends OrderMessageHandlerEx, InstrumentUpdateHandler, SessionEventHandler, PositionRequestHandler,
        RiskEventHandler, ServiceRequestHandler, BinaryMessageHandler, NodeEventHandler, ShutdownRequestHandler, ShutdownResponseHandler {

    /**
     * Besides the extended handler interfaces, the engine takes five messages directly: position
     * snapshots and resets, kill switches, risk updates and risk table snapshot requests. Each
     * arrives as its read-only interface.
     */
    void onPositionSnapshot(PositionSnapshot snapshot);

    void onPositionReset(PositionResetRequest request);

    void onKillSwitchRequest(KillSwitchRequest request);

    void onRiskUpdateRequest(RiskUpdateRequest request);

    void onRiskTableSnapshotRequest(RiskTableSnapshotRequest request);
}
